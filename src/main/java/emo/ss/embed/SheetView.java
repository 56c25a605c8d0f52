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
import emo.book.model.ControlObject;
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
import emo.ss.autoshape.control.SheetMediator;
import emo.ss.filter2.SelectionGesture;
import emo.ss.input.cursor.InputState;
import emo.ss.explain.CellGrid;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.sheet.WorkBook;
import emo.ui.sizes.SheetSizes;
import app.wp.control.TextObject;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import emo.commonkit.MeasureUtil;
import emo.book.model.Sheet;
import emo.book.model.ValueWrapper;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.value.SpecialValue;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.actions.SheetActions;
import emo.ss.beans.header.SelectionBox;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.formula.FormulaFormatter;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.render.SheetPainter;
import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.sheet.SheetModel;
import android.util.DisplayMetrics;
import android.view.ViewParent;
import android.view.WindowManager;
import emo.book.model.ControlObject;
import emo.ss.explain.DataValidator;
import emo.ss.filter2.FilterDoor;
import emo.ss.model.event.SelectRangeListener;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.attr.SheetRangeHelper;
import android.view.MotionEvent;
import emo.chart.control.ChartCommage;
import emo.ss.explain.FilterPopup;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.book.model.AutoStatusHolder;
import emo.book.model.CellEditor;
import emo.commonkit.EditUndoHelper;
import emo.doors.undo.UndoEdit;
import emo.main.YozoApplication;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.filter2.TableFunction;
import emo.ss.model.undo.SSStateEdit;
import emo.book.model.DocumentStore;
import emo.book.model.SheetChangeEvent;
import app.table.action.EditorControl;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.CellFormatUtil;
import app.shape.edit.AnchorTool;
import app.shape.edit.CellChange;
import emo.ss.beans.outline.OutlineSupport;
import emo.ss.beans.tabbar.SheetSelection;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.layout.CellRefFormatter;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.pivot2.PivotLayout;
import emo.style.CellSpan;
import emo.system.SystemState;
import emo.doc.model.UndoManager;
import emo.book.model.BaseTableView;
import emo.book.model.DataEvent;
import emo.book.model.SheetProvider;
import emo.doors.data.MemoryManager;
import emo.ss.beans.outline.OutlineBar;
import emo.ss.data.explain.ExplainView;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.named.PageBreakHelper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import emo.graphics.core.RenderHelper;
import emo.ss.beans.selection.SelectionEvent;
import emo.ss.data.validation.ValidationPanel;
import emo.ss.host.bridge.AndroidSheetDataBridge;
import emo.ss.model.CellContentUtil;
import emo.ss.formula.FormulaUtil;
import emo.sheet.data.Formula;
import emo.ss1.sparse.CellIterator;
import android.graphics.RectF;
import android.view.ViewGroup;
import emo.book.model.CellAttribute;
import emo.book.model.FormulaBarListener;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.UndoEditManager;
import emo.autosave.DocumentSaver;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.data.RangeObject;
import emo.ss.i.render.PreviewRenderer;
import emo.ss.util.MergeUtil;
import emo.sheet.Cell;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import android.os.SystemClock;
import com.syrotro.utils.ToastUtil;
import emo.doc.model.DocumentEvent;
import emo.commonkit.font.FontGraphics;
import emo.ebeans.Colors;
import emo.ss.model.RangeRef;
import emo.resource.strings.undo.UndoNames;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.model.event.CellListener;
import emo.ss.protect.ProtectHelper;
import emo.simpletext.control.STWordCache;
import emo.ss.layout.LayoutUtil;
import emo.ss.model.pivot2.DragHintPainter;
import emo.api.chart.ChartContext;
import emo.editor.control.EditorController;
import emo.book.model.PivotCell;
import emo.commonkit.EditUndoHelper;
import emo.graphics.ObjectEditView;
import emo.ss.beans.arrays.TraceCell;
import emo.ss.beans.sheet.SheetSelectionHandler;
import emo.ss.layout.CellRefFormatter;
import java.util.ArrayList;
import java.util.Collections;
import emo.book.model.SheetController;
import emo.chart.view.ChartController;
import emo.chart.view.ChartObjectList;
import emo.commonkit.CharCodes;
import app.shape.edit.SelectionAttrs;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss1.CellCache;
import app.table.action.TextEditor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss1.attr.AttrOps;
import app.wp.control.ControlUtil;
import emo.simpletext.control.ContentTypeUtil;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import com.android.a.a.x;
import com.javax.swing.SwingUtilities;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.format.CodedText;
import emo.ss.c.keys.KeyHandler;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula.token.CellRef;
import app.wp.control.RecordUtil;
import java.util.LinkedList;
import android.os.Build;
import app.table.action.EditorState;
import emo.g.rotate.ObjectPopup;
import emo.main.MainControl;
import emo.ss.beans.arrays.ArrayHolder;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener,
        View.OnKeyListener, View.OnTouchListener,
        com.android.a.a.e.w, Disposable, EventHandler,
        PivotModel, SheetChangeListener, IndexListener,
        FunctionHandler, TextDocumentListener, SelectionListener, Runnable, SheetControl {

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
    private int activeRow = -1;
    private int activeColumn = -1;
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
                            pendingScrollX = 0;
                            mPendingColumn = 0;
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
                ControlObject editor = MainApp.getInstance().getMainControl().getSsMainControl().getActiveEditor();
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
                ControlObject editor = MainApp.getInstance().getMainControl().getSsMainControl().getActiveEditor();
                if (!(editor instanceof SheetCellEditor)) return;
                word = ((SheetCellEditor) editor).getEditBox().getEWord();
            } else {
                if (mediator == null || !mediator.isAnyViewEditing()) return;
                EditableObject editObject = mediator.getView().getEditObject();
                // Unlike hiding, showing the inline editor also requires its caret to be shown.
                if (!(editObject.getEditingObject() instanceof TextObject) || !editObject.isEditing()) return;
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
            int offset = horizontal ? getOffsetX() : getOffsetY();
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
                extent = getWidth() - rowHeader2.getHeaderWidth();
                this.extentX = extent;
            } else {
                extent = getHeight() - colHeader.getHeight();
                this.extentY = extent;
            }

            return extent;
        }

        @Override
        public void scrollTo(int x, int y) {
            // The callback supplies absolute positions, but scrolling works in deltas from the
            // current start.
            x -= getOffsetX();
            y -= getOffsetY();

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
    private emo.book.model.SheetView activeSheet;
    private int containerType;
    private ObjectLayout sheetModel;
    private float[] cachedSizes;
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
        int sheetId = viewSettings.getLevel();
        this.activeSheetIndex = sheetId;
        this.activeSheet = bookModel.getSheet(sheetId < 465537 ? viewSettings.getEntryKey() : sheetId);
        // Falls back to the sheet at index 1 when the lookup finds nothing.
        if (this.activeSheet == null) {
            this.activeSheet = bookModel.getSheetFromIndex(1);
        }

        this.containerType = containerType;
        // Type 1 hides only the sheet tabs. Type 2 also hides both scroll bars and the headers of
        // this view's layout.
        if (containerType == 1) {
            viewSettings.setPrintable(false);
        } else if (containerType == 2) {
            viewSettings.setEnabled(false);
            viewSettings.setVisible(false);
            viewSettings.setPrintable(false);
            sheetModel = ((emo.ss1.SheetView) activeSheet).getViewLayout(viewId);
            sheetModel.setHeadersVisible(false);
        }

        cachedSizes = new float[16384];
        resetCaches(true, 1, 1);
        this.cellEditorState = new SelectionBox(this);
        this.rowHeader2 = new RowHeaderBean(this);
        this.colHeader = new ColumnHeader(this);
        this.cellCursor = new CellSelector(this);
        this.selectRange = new SelectionManager(this);
        this.scrollController = new SheetTouchHandler(this);
        // The corner, headers, cursor and touch handler go by other field names in parts of this
        // class; they all refer to the same objects.
        this.corner = this.selectionBox = this.cellEditorState;
        this.rowHeader = this.rowHeaderBean = this.rowHeader2;
        this.columnHeader = this.colHeader;
        this.selectBorder = this.cellCursor;
        this.eventProcessor = this.touchHandler = this.scrollController;
        // The auditing listener only exists when the sheet has an audit model.
        // notifyAuditingSelection returns early without it.
        if (((emo.ss1.SheetView) activeSheet).getAuditingHolder() != null) {
            bookModel.addAuditingListener(this.auditingListener =
                    new FormulaTracer(this));
        }
        this.chartHost = new SheetLayout(this);

        (this.tabBar = new SheetTabBar(this)).getSheetsModel().addSelectionListener(this);
        addNamedView(tabBar, "SheetTab");
        getSsMainControl().attachSheetView(this);
        getSsMainControl().refreshControls();

        this.chartLayer = new SheetEventHandler(this);
        this.hSplitDivider = new SplitBar(this, 0);
        this.vSplitDivider = new SplitBar(this, 1);
        setMediator(new SheetMediator(activeSheet.getShapeManager()));
        bookModel.addTableModelListener(this);
        applySettings(viewSettings);
        showRegionView();
        initInteraction();
        setBackgroundResource(R.drawable.yozo_ui_ss_bkg_selector);
        onWindowFocus(AppSettings.getFocusState());

        attachEditor(); // choice: the view binds its region grid (sheetModel2) when present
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
            // This uses the same monitor as fullRefreshTask. The pending x/y scroll that
            // scrollByDelta collects is turned into the applied amounts and cleared in one step, so
            // none is lost or applied twice.
            synchronized (SheetView.this) {
                dataChanged = true;
                mPendingColumn = scrollController.computeHorizontalScroll(pendingScrollX);
                pendingRow = scrollController.computeVerticalScroll(pendingScrollY);
                scrollController.scrollBy(mPendingColumn, pendingRow);
                pendingScrollX = 0;
                pendingScrollY = 0;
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
                mPendingColumn = 0;
                pendingRow = 0;
                resetScrollState();
            }
            // Set again after the redraw because it runs outside the lock.
            dataChanged = true;
            postInvalidate();
            return true;
        }
    }

    private Scroller scroller2;
    private boolean chartActive;
    private int lastScrollY;
    private int lastScrollX;
    /**
     * Being static, this cache is shared by every view.
     */
    private static SparseIntArray indexCache;
    private CellAttribute scrollController2;
    private Canvas bufferCanvas;
    private SheetPainter cellRenderer;
    private Sheet layoutHelper;
    private SheetDrawView borderDrawer;
    private int activeSheetIndex2;
    protected CellGrid cellGrid;

    /**
     * Returns the static mode flag.
     * @return the flag's current value
     */
    public static boolean isModeEnabled() {
        return modeFlagStatic;
    }

    private int lastFullyVisibleRow(int region) {
        int lastRow = lastVisibleRow(region);
        // A row whose bottom passes the view height is only partly shown, so the row before it is
        // returned. A row at 580, 30 high, in a 600-pixel view reaches 610 > 600 and gives lastRow
        // - 1.
        return getRowY(region, lastRow, true) + getRowHeight(lastRow) > getViewHeight() ? lastRow - 1 : lastRow;
    }

    private int lastFullyVisibleColumn(int region) {
        int lastCol = lastVisibleColumn(region);
        // The same rule applies to columns against the view width.
        return getColumnX(region, lastCol, true) + getColumnWidth(lastCol) > getViewWidth() ? lastCol - 1 : lastCol;
    }

    private static int quadruple(int value) {
        return value * 4;
    }

    public static float scale(float value) {
        return value * MeasureUtil.scale;
    }

    // Draws the bitmap split at (deltaX, deltaY) with its four parts moved to the opposite corners.
    public static void drawWrappedBitmap(Canvas canvas, Bitmap bitmap, Rect clipRect, int deltaX, int deltaY) {
        Rect src = new Rect();
        Rect dst = new Rect();
        int width = clipRect.width();
        int height = clipRect.height();

        // With clip (0,0,100,80) and delta (30,20), the 70x60 lower-right part goes to (0,0) and
        // the 30x60 lower-left part to the top right. The 70x20 upper-right part goes to the
        // bottom left and the 30x20 upper-left part to the bottom right. Destinations start at
        // (0,0), not at the clip origin.
        src.left = clipRect.left + deltaX;
        src.top = clipRect.top + deltaY;
        src.right = clipRect.right;
        src.bottom = clipRect.bottom;
        // A zero delta leaves some parts empty, and those are skipped.
        if (!src.isEmpty()) {
            dst.left = 0;
            dst.top = 0;
            dst.right = dst.left + src.width();
            dst.bottom = dst.top + src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }

        src.left = clipRect.left;
        src.top = clipRect.top + deltaY;
        src.right = clipRect.left + deltaX;
        src.bottom = clipRect.bottom;
        if (!src.isEmpty()) {
            dst.right = width;
            dst.top = 0;
            dst.left = dst.right - src.width();
            dst.bottom = dst.top + src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }

        src.left = clipRect.left + deltaX;
        src.top = clipRect.top;
        src.right = clipRect.right;
        src.bottom = clipRect.top + deltaY;
        if (!src.isEmpty()) {
            dst.left = 0;
            dst.bottom = height;
            dst.right = dst.left + src.width();
            dst.top = dst.bottom - src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }

        src.left = clipRect.left;
        src.top = clipRect.top;
        src.right = clipRect.left + deltaX;
        src.bottom = clipRect.top + deltaY;
        if (!src.isEmpty()) {
            dst.right = width;
            dst.bottom = height;
            dst.left = dst.right - src.width();
            dst.top = dst.bottom - src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }

    private void addNamedView(View view, String name) {
        super.addView(view);
        chartHost.bindView(name, view);
    }

    private void drawClippedCells(FontGraphics gc, Rect viewRect, int contentWidth, int contentHeight,
                                  int deltaX, int deltaY, int flags) {
        Canvas canvas = gc.getCanvas();
        canvas.save();
        canvas.clipRect(viewRect);
        // The origin moves to the view rect, then back by the content size and scroll delta, so
        // content coordinates fall inside the clip. restore undoes all three moves.
        canvas.translate(viewRect.left, viewRect.top);
        canvas.translate(-contentWidth, -contentHeight);
        canvas.translate(-deltaX, -deltaY);
        // The cursor overlay is drawn only while no chart is active, but selections are always
        // drawn.
        if (!chartActive) {
            cellCursor.setViewBounds(contentWidth + deltaX, contentHeight + deltaY, viewRect.width(), viewRect.height(), flags);
            cellCursor.draw(gc);
        }
        selectRange.drawSelections(gc);
        canvas.restore();
    }

    private int measureColumn(int column) {
        int colmax = 0;
        // The argument is read as bit flags. With neither the 1 nor the 4 bit set, only region 0
        // counts; otherwise the larger last row of regions 0 and 2 is used. A larger extended row
        // from the sheet then wins.
        if ((column & 5) == 0) {
            colmax = lastVisibleRow(0);
            int newcolmax = this.activeSheet.getExtendedRow(colmax);
            if (newcolmax > colmax) {
                colmax = newcolmax;
            }
        } else {
            colmax = lastVisibleRow(0);
            int tmpcolmax = lastVisibleRow(2);
            colmax = colmax > tmpcolmax ? colmax : tmpcolmax;
            int newcolmax = this.activeSheet.getExtendedRow(colmax);
            if (newcolmax > colmax) {
                colmax = newcolmax;
            }
        }
        return colmax;
    }

    private Rect getCellRect(int tag) {
        // This returns null when the region is absent. The Rect holds cell indices, not pixels:
        // start column, start row, the column under the region's last pixel and the last visible
        // row.
        RegionSettings region = (RegionSettings) this.sheetModel.getChild(tag);
        if(region == null) {
            return null;
        }
        int x = region.getOriginX();
        int width = getRegionRight(tag, false) - x;
        int bottom = lastVisibleRow(tag);
        int right = getColumnAt(tag | 0x20 | 0x10, x + width - 1, false);
        return new Rect(region.getStartCol(), region.getStartRow(), right, bottom);
    }

    private int ensureCellVisible(ObjectLayout model, int row, int col) {
        int splitY = lastVisibleRow(2);
        int activeRow = getActiveSheet().getFreezeRow();
        int splitWidth = lastVisibleColumn(0);
        // This acts only when region 2 has a visible row and region 0 a visible column. Both paths
        // return 0.
        if(splitY > 0 && splitWidth > 0) {
            RegionSettings region0 = (RegionSettings) model.getChild(0);
            RegionSettings region2 = (RegionSettings) model.getChild(2);
            int row2 = region2.getStartRow();
            measureColumn(model.getFlagBits());
            Rect cellRect = getCellRect(0);
            if(cellRect != null) {
                splitWidth = cellRect.right;
            }
            // A row above region 2's first row scrolls by its Y less region 2's origin Y. row2
            // must be positive and under the model's row limit.
            if(row < row2 && row2 > 0 && row2 < model.getRowLimit()) {
                int deltaY = region2.getOriginY();
                scrollByDelta(0, getRowY(2, row, false) - deltaY);
            } else if(row >= splitY) {
                int deltaY = region2.getOriginY();
                // endY is the model height less the distance from the model's y to the split.
                int endY = model.getHeight() - (getSplitY() - model.getViewY());
                ae rect2 = getCellBounds(2, row, 1, false);
                int deltaHeight;
                // When rect2.d exceeds endY, only rect2.b sets the scroll amount. Otherwise the
                // amount is rect2.b + rect2.d beyond endY.
                if(rect2.d > endY) {
                    deltaHeight = rect2.b - deltaY;
                } else {
                    deltaHeight = rect2.b + rect2.d - deltaY - endY;
                }
                int startY = deltaY;
                // deltaHeight is rounded up to whole row heights, walking from region 2's first
                // row, so the scroll ends on a row boundary. With 20-pixel rows and deltaHeight 45
                // it walks three rows and scrolls 60. Row index 1048575 stops the walk.
                for(row = row2; deltaHeight > 0 && row < 1048575; ++row) {
                    int rowHeight = getRowHeight(row);
                    deltaHeight -= rowHeight;
                    deltaY += rowHeight;
                }
                scrollByDelta(0, deltaY - startY);
            }
            int splitX;
            int offsetX;
            if(row >= activeRow && row < row2) {
                offsetX = region2.getOriginY() + this.getOffsetY();
                scrollByDelta(0, getRowY(2, row, false) - offsetX);
            }
            int startCol = region0.getStartCol();
            // A column at or left of region 0's first column scrolls back to it. The offset
            // includes getOffsetX.
            if(col <= startCol && startCol >= 0) {
                offsetX = region0.getOriginX() + this.getOffsetX();
                scrollByDelta(getColumnX(0, col, false) - offsetX, 0);
            } else if(col >= splitWidth) {
                offsetX = region0.getOriginX();
                int startX = offsetX;
                splitX = model.getWidth();
                ae rect2 = getCellBounds(0, 1, col, false);
                int deltaWidth;
                if(rect2.c > splitX) {
                    deltaWidth = rect2.a - offsetX;
                } else {
                    deltaWidth = rect2.a + rect2.c - offsetX - splitX;
                }
                // Columns are rounded the same way, walking whole column widths from region 0's
                // first column and stopping at index 16383.
                for(int col2 = startCol; deltaWidth > 0 && col2 < 16383; ++col2) {
                    int colWidth = getColumnWidth(col2);
                    deltaWidth -= colWidth;
                    offsetX += colWidth;
                }
                scrollByDelta(offsetX - startX, 0);
            }
            return 0;
        } else {
            return 0;
        }
    }

    private int ensureCellVisibleInFrozen(ObjectLayout model, int row, int col, int frozenRowEndRow, int frozenRowEndCol) {
        int lastRow = lastVisibleRow(3);
        int x = lastVisibleColumn(3);
        // Nothing happens unless region 3 shows at least one row and one column. Both paths return
        // 0.
        if (lastRow > 0 && x > 0) {
            RegionSettings region1 = (RegionSettings) model.getChild(1);
            RegionSettings region2 = (RegionSettings) model.getChild(2);
            RegionSettings region3 = (RegionSettings) model.getChild(3);
            int frozenRowBeginRow = region3.getStartRow();
            int frozenRowBeginCol = region3.getStartCol();
            Rect cellRect = this.getCellRect(3);

            if (cellRect != null) {
                x = cellRect.right;
            }
            measureColumn(model.getFlagBits());

            // A row from frozenRowEndRow up to region 3's first row is scrolled to directly. A row
            // at or past the last visible row scrolls forward by the amount computed below.
            if (row >= frozenRowEndRow && row < frozenRowBeginRow) {
                int startY = region2.getOriginY() + this.getOffsetY();
                scrollByDelta(0, getRowY(2, row, false) - startY);
            } else if (row >= lastRow) {
                int startY = region2.getOriginY();
                int baseY = startY;
                int endY = model.getHeight() - (getSplitY() - model.getViewY());
                ae rect2 = getCellBounds(2, row, 1, false);

                int offsetY;
                if (rect2.d > endY) {
                    offsetY = rect2.b - startY;
                } else {
                    offsetY = rect2.b + rect2.d - startY - endY;
                }
                // Whole row heights are added from region 3's first row until offsetY is covered,
                // so the scroll lands on a row boundary. Row 1048575 stops the walk.
                while(offsetY > 0 && frozenRowBeginRow < 1048575) {
                    int rowHeight = getRowHeight(frozenRowBeginRow);
                    offsetY -= rowHeight;
                    startY += rowHeight;
                    ++frozenRowBeginRow;
                }
                scrollByDelta(0, startY - baseY);
            }

            if (col >= frozenRowEndCol && col < frozenRowBeginCol) {
                int startX = region1.getOriginX() + this.getOffsetX();
                scrollByDelta(getColumnX(1, col, false) - startX, 0);
            } else if (col >= x) {
                int startX = region1.getOriginX();
                int baseX = startX;
                int endX = model.getWidth() - (getSplitX() - model.getViewX());
                ae rect2 = getCellBounds(1, 1, col, false);
                int offsetX;
                if (rect2.c > endX) {
                    offsetX = rect2.a - startX;
                } else {
                    offsetX = rect2.a + rect2.c - startX - endX;
                }

                // Columns are rounded the same way from region 3's first column, stopping at index
                // 16383.
                while(offsetX > 0 && frozenRowBeginCol < 16383) {
                    int w = getColumnWidth(frozenRowBeginCol);
                    offsetX -= w;
                    startX += w;
                    ++frozenRowBeginCol;
                }
                scrollByDelta(startX - baseX, 0);
            }
            return 0;
        } else {
            return 0;
        }
    }

    private View createRegionView(ControlObject factory, Object key, int x, int y, ae bounds, boolean isOfficeUI) {
        // SpecialValue keys get no view and return null.
        if (key != null && key instanceof SpecialValue) {
            return null;
        } else {
            return factory.createView(this, key, isOfficeUI, this.getActiveRegionViewID(), x, y, bounds);
        }
    }

    private ControlObject getViewFactory(Object key) {
        Class<?> sourceClass;
        // Only PictureObject keys use the picture service. Every other key, null included, uses
        // the cell editor's.
        if (key instanceof PictureObject) {
            sourceClass = PictureObject.class;
        } else {
            sourceClass = SheetCellEditor.class;
        }

        return SheetLayoutUtil.getServiceForClass(this, sourceClass, activeSheet);
    }

    /**
     * Builds the text shown for a cell value.
     * @param workbook
     * @param sheet
     * @param row
     * @param col
     * @param value
     * @param style
     * @param exportDisplay
     * @return the cell text, never null
     */
    public static String formatCellText(Workbook workbook, emo.book.model.SheetView sheet, int row, int col, Object value, TextStyle style, boolean exportDisplay) {
        Object cellValue = value;
        if (value == null) {
            return "";
        } else if (value instanceof ValueWrapper
                && workbook.isCellLockOrHidden(sheet, row, col, 1, 1) != 2) {
            ValueWrapper formula = (ValueWrapper) value;
            String formulaText = FormulaFormatter.formatFormula(formula, sheet, row, col);
            // For formula type 2 with exportDisplay, the first and last characters are dropped, so
            // "xabcy" becomes "abc". Text of two characters or fewer, or null, is returned as is.
            return formula.getFormulaType() == 2 && exportDisplay && formulaText != null && formulaText.length() > 2
                    ? formulaText.substring(1, formulaText.length() - 1) : formulaText;
        } else if (value instanceof SpecialValue) {
            return ((SpecialValue) value).getText();
        } else if (value instanceof PictureObject) {
            return ((PictureObject) value).getDisplayText();
        } else if (value instanceof DoorRecord) {
            DoorRecord doorRecord = (DoorRecord) value;
            String tempValue = doorRecord.findName(workbook.getParent());
            return tempValue;
        } else if (value instanceof Boolean) {
            // This gives "TRUE" or "FALSE".
            return value.toString().toUpperCase();
        } else if (value instanceof ChartObject) {
            return "";
        } else {
            String textString = "";
            // Rich text is replaced by its plain text before any format applies. Without a style
            // the category is 0 and the format code is empty.
            if(value instanceof ComposeElement) {
                ComposeElement element = (ComposeElement)value;
                cellValue = CellTextUtil.getElementText(sheet, element);
            }

            int category;
            if(style != null) {
                category = style.frameType;
                if(style.hasFrame) {
                    textString = style.frameText;
                }
            } else {
                category = 0;
            }

            String text = null;
            int type;
            if(cellValue instanceof ValueWrapper) {
                ValueWrapper formula = (ValueWrapper)cellValue;
                // Formula types 0 and 1 return the formula text unless the status is 2. Then a
                // numeric result goes on to number formatting, and any other result returns the
                // formula's toString().
                if(formula.getFormulaType() == 1 || formula.getFormulaType() == 0) {
                    if(workbook.isCellLockOrHidden(sheet, row, col, 1, 1) != 2) {
                        text = FormulaFormatter.formatFormula(formula, sheet, row, col);
                        return text;
                    }

                    cellValue = formula.getValue();
                    if(!(cellValue instanceof Number)) {
                        text = formula.toString();
                        return text;
                    }
                }

                type = 3;
            } else {
                type = -1;
            }

            // Type codes are 0 for Double, 1 for Long, 2 for String, 3 for a formula wrapper and
            // -1 for anything else. A Double replaces the 3 set above, while other numbers keep 3
            // and skip number formatting.
            if(cellValue instanceof Double) {
                type = 0;
            }

            if(cellValue instanceof Long) {
                type = 1;
            } else if(cellValue instanceof String) {
                type = 2;
            } else if(cellValue instanceof ValueWrapper) {
                type = 3;
            }

			//如果格式分类是百分比并且值的类型数字类型并且值小于1或者
			//（格式分类不是百分比）并且值的类型不属于富文本
            if (category != 9 || category == 9 && type == 0 && ((Double) cellValue).doubleValue() < 1) {
                // Rich text and null skip formatting, and null ends as "".
                if (!(cellValue instanceof ComposeElement) && cellValue != null) {

                    boolean showAllText = AppSettings.isAllTextShown(workbook.getParent());

                    String trimmed;
                    int spaceIndex;
                    double val;
                    if (type == 0) {
                        val = ((Number)cellValue).doubleValue();
                        // 121 and 100 are the characters 'y' and 'd'. For category 5 values in [0,
                        // 1) whose format code holds either one, only the text after the first
                        // space is kept, so "ab cd" becomes "cd". With no space, or a space as the
                        // last character, the whole text stays.
                        if (category == 5 && val >= 0 && val < 1 && (textString.indexOf(121) != -1 || textString.indexOf(100) != -1)) {
                            text = FormatterFactory.formatWithCode(val, category, textString, showAllText);
                            spaceIndex = text.indexOf(32);
                            trimmed = text;
                            if (spaceIndex >= 0 && spaceIndex < text.length() - 1) {
                                trimmed = text.substring(spaceIndex + 1);
                            }

                            cellValue = trimmed;
                        } else {
                            cellValue = FormatterFactory.formatWithCode(val, category, textString, showAllText);
                        }
                    } else if (type == 1) {
                        val = ((Long)cellValue).doubleValue();
                        // A Long zero in category 5 gets the same trim after the first space,
                        // whatever the format code.
                        if (val == 0.0D && category == 5) {
                            text = FormatterFactory.formatWithCode(val, category, textString, showAllText);
                            spaceIndex = text.indexOf(32);
                            if (spaceIndex >= 0 && spaceIndex < text.length() - 1) {
                                trimmed = text.substring(spaceIndex + 1);
                            } else {
                                trimmed = text;
                            }

                            cellValue = trimmed;
                        } else {
                            cellValue = FormatterFactory.formatWithCode(val, category, textString, showAllText);
                        }
                    }
                }

                text = "";
                if (cellValue != null) {
                    if (cellValue instanceof String) {
                        text = (String)cellValue;
                    } else {
                        text = cellValue.toString();
                    }
                }

                // Quote-prefixed styles get a leading apostrophe, except for Long values.
                return style != null && style.breakFlag && type != 1 ? "'" + text : text;
            } else {
                text = "";
                if (cellValue != null) {
                    if (cellValue instanceof String) {
                        text = (String)cellValue;
                    } else {
                        text = cellValue.toString();
                    }
                }

                return style != null && type != 1 && style.breakFlag ? "'" + text : text;
            }
        }
    }

    private void mergeSelection(int selectionCount, CellRange[] selections, Vector<CellRange> mergeList, boolean isToposwap) {
        // Any two overlapping selections abort the call, so nothing is merged and the selection
        // stays. Every pair is checked, so the cost grows with the square of the count.
        for (int i = 0; i < selectionCount; ++i) {
            for (int j = i + 1; j < selectionCount; ++j) {
                if (selections[i].intersects(selections[j])) {
                    return;
                }
            }
        }

        // Traces are cleared only when the merge succeeds and a listener exists. End indices are
        // inclusive, so start row 3 with 4 rows gives end row 6.
        if (workbook.mergeCells(workbook.getSelectSheets(), mergeList, isToposwap) && auditingListener != null) {
            for (CellRange range : selections) {
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getRowCount() + startRow - 1;
                int endCol = range.getColumnCount() + startCol - 1;
                auditingListener.removeTracesInRange(startRow, startCol, endRow, endCol);
                auditingListener.removeTracesInArea(startRow, startCol, endRow, endCol);
            }
        }

        // This is reached whenever no selections overlap, even if the merge failed.
        setSelectVector(mergeList);
    }

    /**
     * Draws one region's cells into the buffer canvas, clipped to the scaled bounds.
     * @param region
     * @param sourceBounds
     * @param viewBounds
     * @param scaledBounds
     * @param cellBounds
     * @param scrollX
     * @param scrollY
     * @param drawX
     * @param drawY
     */
    private void drawCellContent(RegionSettings region, Rect sourceBounds, Rect viewBounds, Rect scaledBounds, Rect cellBounds, int scrollX, int scrollY, int drawX, int drawY) {
        // scaledBounds is shifted in place, so the caller's Rect changes.
        scaledBounds.offset(viewBounds.left, viewBounds.top);
        int translateX = scaledBounds.left - cellBounds.left - scrollX + region.getOriginX();
        int translateY = scaledBounds.top - cellBounds.top - scrollY + region.getOriginY();
        bufferCanvas.save();
        bufferCanvas.clipRect(scaledBounds);
        bufferCanvas.translate(translateX, translateY);
        int startRow = cellBounds.left;
        int startCol = cellBounds.top;
        int width = cellBounds.width();
        int height = cellBounds.height();
        cellRenderer.drawSheetBackground(fontGraphics, region, startRow, startCol, width, height);
        // This translate adds to the one above, placing the overlay relative to sourceBounds.
        // restore drops both translations and the clip.
        bufferCanvas.translate(-sourceBounds.left + drawX + scrollX, -sourceBounds.top + drawY + scrollY);
        cellRenderer.drawViewport(fontGraphics, region, startRow, startCol);
        bufferCanvas.restore();
    }

    private void attachDrawView(SheetMediator drawView) {
        // The view is registered with the drawing container before it is added under the name
        // "drawCanvas".
        this.borderDrawer = new SheetDrawView(this.getContext(), drawView, false);
        drawView.registerView(this.borderDrawer);
        addNamedView(this.borderDrawer, "drawCanvas");
    }

    /**
     * Applies stored view settings, or the defaults when none are given.
     * @param settings stored view-settings entry, or null for defaults
     */
    private void applySettings(ViewSettings settings) {
        // With stored settings, the selected sheets are restored and the active sheet is kept. The
        // ratio applies only when containerType is 0. Without settings, sheet 1 is selected and
        // made active.
        if (settings != null) {
            setSelectSheets(settings.getValues());
            setActiveSheet(activeSheet.getSheetIndex());

            if (containerType == 0) {
                tabBar.setRatio(settings.getRatio());
            }
        } else {
            setSelectSheets(new int[] {1});
            setActiveSheet(1);
        }

        // This runs after the sheet choice, so scroll state, borders and editor binding follow the
        // new active sheet.
        refreshScrollState(false);
        updateSelectionBorders();
        cellEditorState.bindWorkbook(cellCursor.getModel());
        SheetActions.register(this);
        activeSheetIndex2 = activeSheet.getSheetIndex();
    }
    private CellAttribute cellAttribute;
    private int bufferState;

    private void applySplitLayout(ObjectLayout layout, int splitX, int splitY, int freezeX, int freezeY, boolean hasFreeze) {
        int state = layout.getState();
        RegionSettings[] cells = layout.getCells();
        // Pane 0 always exists, because its start row and column give the offsets for the other
        // panes.
        if (cells[0] == null) {
            layout.createChild(0);
        }

        int targetOffset = getColumnsWidth(0, cells[0].getStartCol() - 1);
        int targetWidth = getRowsHeight(0, cells[0].getStartRow() - 1);
        layout.setChildOffset(0, targetOffset);
        layout.setChildState(0, targetWidth);

        // Panes 1 and 3 only exist with a vertical split and panes 2 and 3 only with a horizontal
        // one; the state follows the pane that survives.
        if (splitY > 0 || splitX > 0) {
            if (splitY > 0 && splitX <= 0) {
                if (cells[1] == null) {
                    layout.createChild(1);
                }
                layout.setChildWidth(1, cells[0].getStartRow());
                int adjustedFreezeY = hasFreeze ? freezeY : cells[1].getStartCol();
                if (hasFreeze) {
                    layout.setChildValue(1, adjustedFreezeY);
                }
                layout.setChildOffset(1, getColumnsWidth(0, adjustedFreezeY - 1));
                layout.setChildState(1, cells[0].getSpan());
                cells[2] = null;
                cells[3] = null;
                // Pane 2 or 3 is dropped, so the active state moves to the pane above it.
                if (state == 2) {
                    layout.setState(0);
                } else if (state == 3) {
                    layout.setState(1);
                }
            } else if (splitX > 0 && splitY <= 0) {
                if (cells[2] == null) {
                    layout.createChild(2);
                }
                layout.setChildValue(2, cells[0].getStartCol());
                int adjustedFreezeX = hasFreeze ? freezeX : cells[2].getStartRow();
                if (hasFreeze) {
                    layout.setChildWidth(2, adjustedFreezeX);
                }
                layout.setChildState(2, getRowsHeight(0, adjustedFreezeX - 1));
                layout.setChildOffset(2, cells[0].getKind());
                cells[1] = null;
                cells[3] = null;
                // Pane 1 or 3 is dropped, so the active state moves to the pane to its left.
                if (state == 1) {
                    layout.setState(0);
                } else if (state == 3) {
                    layout.setState(2);
                }
            } else if (splitX > 0 && splitY > 0) {
                if (cells[1] == null) {
                    layout.createChild(1);
                }
                layout.setChildWidth(1, cells[0].getStartRow());
                int adjustedFreezeY = hasFreeze ? freezeY : cells[1].getStartCol();
                if (hasFreeze) {
                    layout.setChildValue(1, adjustedFreezeY);
                }
                layout.setChildOffset(1, getColumnsWidth(0, adjustedFreezeY - 1));
                layout.setChildState(1, cells[0].getSpan());
                if (cells[2] == null) {
                    layout.createChild(2);
                }
                layout.setChildValue(2, cells[0].getStartCol());
                int adjustedFreezeX = hasFreeze ? freezeX : cells[2].getStartRow();
                if (hasFreeze) {
                    layout.setChildWidth(2, adjustedFreezeX);
                }
                layout.setChildState(2, getRowsHeight(0, adjustedFreezeX - 1));
                layout.setChildOffset(2, cells[0].getKind());
                // The active pane and the anchor cells are only worked out when pane 3 is first
                // created, and are left alone on later calls.
                if (cells[3] == null) {
                    layout.createChild(3);
                    int currentState = layout.getFlagBits();
                    int defaultRow = getCellFlags(0);
                    int defaultColumn = getRowSize2(0);
                    int maxRow = getSplitSize(0);
                    int maxColumn = getSplitBoundary(0);
                    int childSubRow = layout.getChildFifth(0);
                    int childSubColumn = layout.getChildSixth(0);
                    // Under flag state 3, go back to pane 0 when the saved cell is still the
                    // default one or lies outside the default-to-split bounds.
                    if (currentState == 3 && (childSubRow == defaultRow && childSubColumn == defaultColumn || childSubRow < defaultRow || childSubColumn < defaultColumn || childSubRow > maxRow || childSubColumn > maxColumn)) {
                        layout.setState(0);
                    } else {
                        layout.setState(3);
                    }

                    // Flag state 12 overrides the choice above: the saved cell's place relative to
                    // the freeze point picks one of the four panes.
                    if (currentState == 12) {
                        if (childSubRow < freezeX) {
                            if (childSubColumn < freezeY) {
                                layout.setState(0);
                            } else {
                                layout.setState(1);
                            }
                        } else if (childSubRow >= freezeX) {
                            if (childSubColumn < freezeY) {
                                layout.setState(2);
                            } else {
                                layout.setState(3);
                            }
                        }
                    }

                    Vector<CellRange> rangeList = new Vector<>();
                    int targetRow = cells[0].getStartRow();
                    int targetColumn = cells[0].getStartCol();
                    rangeList.add(new CellRange(targetRow, targetColumn, targetRow, targetColumn));
                    layout.setChildRefs(0, rangeList);
                    layout.setChildRange(0, targetRow, targetColumn);

                    targetRow = cells[1].getStartRow();
                    targetColumn = cells[1].getStartCol();
                    rangeList = new Vector<>();
                    rangeList.add(new CellRange(targetRow, targetColumn, targetRow, targetColumn));
                    layout.setChildRefs(1, rangeList);
                    layout.setChildRange(1, targetRow, targetColumn);

                    targetRow = cells[2].getStartRow();
                    targetColumn = cells[2].getStartCol();
                    rangeList = new Vector<>();
                    rangeList.add(new CellRange(targetRow, targetColumn, targetRow, targetColumn));
                    layout.setChildRefs(2, rangeList);
                    layout.setChildRange(2, targetRow, targetColumn);

                    // Pane 3 is anchored at the freeze point itself.
                    targetRow = freezeX;
                    targetColumn = freezeY;
                    rangeList = new Vector<>();
                    rangeList.add(new CellRange(targetRow, targetColumn, targetRow, targetColumn));
                    layout.setChildRefs(3, rangeList);
                    layout.setChildRange(3, targetRow, targetColumn);

                    // Written last so that the active pane keeps the saved cell instead of its
                    // start cell set above.
                    int stateIndex = layout.getState();
                    rangeList = new Vector<>();
                    rangeList.add(new CellRange(childSubRow, childSubColumn, childSubRow, childSubColumn));
                    layout.setChildRefs(stateIndex, rangeList);
                    layout.setChildRange(stateIndex, childSubRow, childSubColumn);
                }

                layout.setChildOffset(3, cells[1].getKind());
                layout.setChildState(3, cells[2].getSpan());
                layout.setChildWidth(3, cells[2].getStartRow());
                layout.setChildValue(3, cells[1].getStartCol());
            }
        } else {
            layout.setState(0);
            layout.removeChild(1);
            layout.removeChild(2);
            layout.removeChild(3);
        }

    }

    private boolean clearAnchors(ObjectLayout layout, int index, int targetWidth, int targetHeight) {
        int state = layout.getFlagBits();
        // Indices 0 and 1 share one half of the view and 2 and 3 the other. The first half is only
        // reset under flag state 0 or 8, or when either low bit is set.
        if ((index == 0 || index == 1) && (state == 8 || state == 0 || (state & 3) != 0)) {
            if (layout.getChildFirst(index) != targetHeight) {
                // Each pane's cached anchor uses three slots, so 0, 3 and 6 belong to this half
                // and 9, 12 and 15 to the other.
                anchorOffsets[3] = -1;
                anchorOffsets[0] = -1;
                anchorOffsets[6] = -1;
                layout.setChildState(0, targetWidth);
                layout.setChildWidth(0, targetHeight);
                layout.setChildState(1, targetWidth);
                layout.setChildWidth(1, targetHeight);
                // The workbook is marked modified only when the height actually changed; an equal
                // height returns false and writes nothing.
                workbook.getParent().setDirty(true);
                return true;
            }
        } else if ((index == 2 || index == 3) && layout.getChildFirst(index) != targetHeight) {
            anchorOffsets[12] = -1;
            anchorOffsets[9] = -1;
            anchorOffsets[15] = -1;
            layout.setChildState(2, targetWidth);
            layout.setChildWidth(2, targetHeight);
            layout.setChildState(3, targetWidth);
            layout.setChildWidth(3, targetHeight);
            workbook.getParent().setDirty(true);
            return true;
        }

        return false;
    }

    /**
     * Intersects the rectangle (left, top, dx, dy) with (x, y, w, h) into the shared bounds buffer;
     * returns null when both resulting extents are empty.
     */
    private int[] clipRect(int left, int top, int dx, int dy, int x, int y, int w, int h) {
        // Widen to long before adding so that large offsets and extents cannot wrap past the int
        // range, e.g. left = Integer.MAX_VALUE with dx = 10.
        long right = left + (long)dx;
        long bottom = top + (long)dy;
        long x1 = x + (long)w;
        long y1 = y + (long)h;
        if (left < x) {
            left = x;
        }

        if (top < y) {
            top = y;
        }

        if (right > x1) {
            right = x1;
        }

        if (bottom > y1) {
            bottom = y1;
        }

        long width = right - (long)left;
        long height = bottom - (long)top;
        // Clamp the negative extents to the int minimum so that the casts below cannot wrap into
        // large positive values.
        if (width < -2147483648L) {
            width = -2147483648L;
        }

        if (height < -2147483648L) {
            height = -2147483648L;
        }

        // Null only when both extents are empty; if just one is, the buffer is still returned with
        // that extent at zero or below. Example: (10, 0, 100, 50) clipped to (50, 0, 30, 50) gives
        // [50, 0, 30, 50].
        if (width <= 0L && height <= 0L) {
            return null;
        } else {
            // The same array is returned on every call, so a caller must copy the values before
            // clipping again.
            int[] boundsBuffer = this.boundsBuffer;
            boundsBuffer[0] = left;
            boundsBuffer[1] = top;
            boundsBuffer[2] = (int) width;
            boundsBuffer[3] = (int) height;
            return this.boundsBuffer;
        }
    }
   private CellGrid sheetModel2;

   /**
    * Moves the wrapped scroll buffer to follow the region. When the old and new buffer
    * areas overlap, only the strips that became visible are drawn; otherwise the whole
    * buffer is repainted. Returns the buffer origin, the wrap offsets and the target position.
    */
   private int[] tileRegions(Rect viewRect, Rect bufferRect, RegionSettings region, int oldX, int oldY, int oldWrapX, int oldWrapY, int shiftX, int shiftY, int minX, int minY, boolean force) {
      // A null region yields null rather than an array, so callers must check before indexing the
      // result.
      if (region == null) {
         return null;
      } else {
         int viewX = this.sheetModel.getViewX();
         int viewY = this.sheetModel.getViewY();
         // The target is the view origin plus the region's offset plus the caller's shift. The
         // full repaint's last translate removes the same shift again.
         int targetX = viewX + region.getKind() + shiftX;
         int targetY = viewY + region.getSpan() + shiftY;
         int viewWidth = viewRect.width();
         int viewHeight = viewRect.height();
         int bufferWidth = bufferRect.width();
         int bufferHeight = bufferRect.height();
         // oldBounds and newBounds are the buffer's sheet-space footprint before and after the
         // move. Only their overlap decides between strip drawing and a full repaint.
         Rect oldBounds = new Rect(bufferRect);
         oldBounds.offsetTo(oldX, oldY);
         // Centres the target in the spare buffer margin, never below the minimum. E.g. targetX
         // 1000, bufferWidth 1600 and viewWidth 800 give newX 1000 - 400 = 600. With targetX 100
         // and minX 0, the result 100 - 400 = -300 is raised to 0. Integer division drops an odd
         // pixel of margin.
         int newX = Math.max(minX, targetX - (bufferWidth - viewWidth) / 2);
         int newY = Math.max(minY, targetY - (bufferHeight - viewHeight) / 2);
         // How far the buffer origin moves; the signs of dx and dy pick the branch below.
         int dx = newX - oldX;
         int dy = newY - oldY;
         // Unmoved buffer: without force, the old state comes back unchanged and nothing is drawn.
         // With force, the shortcut still applies while fullRedraw is set; otherwise a forced call
         // repaints the whole buffer even at dx = dy = 0.
         if ((!force || this.fullRedraw) && dx == 0 && dy == 0) {
            return new int[]{oldX, oldY, oldWrapX, oldWrapY, targetX, targetY};
         } else {
            Rect newBounds = new Rect(bufferRect);
            newBounds.offsetTo(newX, newY);
            // Rect.intersects is strict, so buffers that only share an edge count as disjoint and
            // get a full repaint. For two rectangles of equal size, overlap means |dx| <
            // bufferWidth and |dy| < bufferHeight. The wrap normalisation below relies on this:
            // one % or one addition brings a wrap offset back into range.
            if (!force && Rect.intersects(oldBounds, newBounds)) {
               // The wrap offset is where the buffer's sheet origin sits inside the bitmap, and
               // moving by dx shifts it by dx. Example: bufferWidth 1600, oldWrapX 1500 and dx 300
               // give 1800, which is reduced below to 200. oldWrapX 100 with dx -300 gives -200,
               // which is raised below to 1400.
               int wrapX = oldWrapX + dx;
               int wrapY = oldWrapY + dy;
               // The minimum bounds relative to the view origin; the same for every strip, so
               // computed once.
               int originX = minX - viewX;
               int originY = minY - viewY;
               // Reused for every strip. Each block sets all four edges of src, then all four
               // edges of dst before calling drawCellContent.
               Rect src = new Rect();
               Rect dst = new Rect();
               // One branch per sign combination of dx and dy. Each has a sub-case for whether the
               // new wrap offset stays inside the bitmap or crosses its edge. When it crosses, a
               // strip splits into a piece at the end of the bitmap and a piece at its start,
               // which is why those branches draw more blocks.
               if (dx >= 0 && dy >= 0) {
                  // wrapX in [oldWrapX, bufferWidth): the new columns fit without crossing the
                  // bitmap's right edge.
                  if (wrapX < bufferWidth) {
                     if (wrapY < bufferHeight) {
                        // src is the bitmap area (wrapped coordinates) being refilled; dst is the
                        // sheet area whose content goes there. The two must be the same size. Here
                        // each is bufferWidth - wrapX wide and dy tall, since the dst height is
                        // newY + bufferHeight - (oldY + bufferHeight) = dy.
                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        // An empty src means nothing was exposed in that piece, so drawing is
                        // skipped. For example, dy = 0 makes top equal bottom.
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        // Newly exposed columns on the right run in the sheet from oldX +
                        // bufferWidth to newX + bufferWidth, dx wide. They go into bitmap columns
                        // oldWrapX..wrapX, which the left edge gave up. Both rectangles are dx
                        // wide and bufferHeight - wrapY tall.
                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = oldY + bufferHeight - oldWrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        // wrapY passed bufferHeight. Since dy < bufferHeight, the modulo subtracts
                        // bufferHeight exactly once, and the returned wrapY keeps this reduced
                        // value.
                        wrapY %= bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newY + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  } else {
                     // Same reduction for x; every block under this branch uses the reduced wrapX.
                     wrapX %= bufferWidth;
                     if (wrapY < bufferHeight) {
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = oldX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY %= bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  }
               } else if (dx < 0 && dy >= 0) {
                  // wrapX >= 0 means the left-moving wrap offset has not crossed column 0.
                  if (wrapX >= 0) {
                     if (wrapY < bufferHeight) {
                        src.left = wrapX;
                        src.top = 0;
                        src.right = oldWrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = oldX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!dst.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = bufferHeight + newY - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY %= bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newY + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  } else {
                     // The wrap offset crossed column 0. Adding bufferWidth once is enough because
                     // |dx| < bufferWidth.
                     wrapX += bufferWidth;
                     if (wrapY < bufferHeight) {
                        src.left = 0;
                        src.top = 0;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY %= bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY + bufferHeight;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  }
               } else if (dx >= 0 && dy < 0) {
                  if (wrapX < bufferWidth) {
                     if (wrapY >= 0) {
                        src.left = oldWrapX;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = oldY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        // Vertical counterpart of the x adjustment: wrapY went below 0 and is
                        // raised once into range.
                        wrapY += bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = oldWrapY;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = oldY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  } else {
                     wrapX %= bufferWidth;
                     if (wrapY >= 0) {
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferWidth;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = oldX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY += bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = oldWrapY;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX + bufferWidth;
                           dst.top = oldY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = bufferHeight + newY - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  }
               } else {
                  // The branches above cover every other sign combination, so this fires only if
                  // those conditions are changed. What remains is dx < 0 and dy < 0.
                  if (dx >= 0 || dy >= 0) {
                     throw new IllegalStateException("dx=" + dx + "|dy=" + dy);
                  }

                  // Both offsets move towards 0. Each one either stays at or above 0, or wraps to
                  // the bitmap's far edge.
                  if (wrapX >= 0) {
                     if (wrapY >= 0) {
                        src.left = wrapX;
                        src.top = 0;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = oldWrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY += bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = oldWrapY;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = oldY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  } else {
                     wrapX += bufferWidth;
                     if (wrapY >= 0) {
                        src.left = 0;
                        src.top = 0;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = oldWrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = oldX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = oldWrapX;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = oldX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     } else {
                        wrapY += bufferHeight;
                        src.left = 0;
                        src.top = 0;
                        src.right = wrapX;
                        src.bottom = oldWrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = oldY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = oldWrapY;
                        src.right = oldWrapX;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = oldY;
                           dst.right = oldX;
                           dst.bottom = oldY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = 0;
                        src.right = bufferWidth;
                        src.bottom = wrapY;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY + bufferHeight - wrapY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = 0;
                        src.top = wrapY;
                        src.right = wrapX;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX + bufferWidth - wrapX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }

                        src.left = wrapX;
                        src.top = wrapY;
                        src.right = bufferWidth;
                        src.bottom = bufferHeight;
                        if (!src.isEmpty()) {
                           dst.left = newX;
                           dst.top = newY;
                           dst.right = newX + bufferWidth - wrapX;
                           dst.bottom = newY + bufferHeight - wrapY;
                           this.drawCellContent(region, newBounds, bufferRect, src, dst, originX, originY, viewX, viewY);
                        }
                     }
                  }
               }

               // Same layout as the other returns: buffer origin x and y, wrap offsets x and y,
               // target x and y. Callers read it by position. The wrap offsets here are already
               // reduced into [0, bufferWidth) and [0, bufferHeight), as long as the incoming ones
               // were.
               return new int[]{newX, newY, wrapX, wrapY, targetX, targetY};
            } else {
               // Full repaint, reached when forced or when the old and new buffers do not overlap.
               // save/restore keeps the clip and translations from leaking into later drawing on
               // bufferCanvas.
               this.bufferCanvas.save();
               // Clips before translating, so the clip is in bitmap coordinates and nothing is
               // drawn outside bufferRect.
               this.bufferCanvas.clipRect(bufferRect);
               this.bufferCanvas.translate((float)bufferRect.left, (float)bufferRect.top);
               // Translations accumulate. The net horizontal shift of these four calls is
               // bufferRect.left - minX + (targetX - shiftX) - newX. Because targetX already
               // contains shiftX, which the last call removes, this equals bufferRect.left - minX
               // + viewX + region.getKind() - newX. E.g. left 0, minX 0, viewX 0, getKind 1000 and
               // newX 600 give 400.
               this.bufferCanvas.translate((float)(-minX), (float)(-minY));
               this.bufferCanvas.translate((float)(targetX - newX), (float)(targetY - newY));
               this.bufferCanvas.translate((float)(-shiftX), (float)(-shiftY));
               int left = newBounds.left;
               int top = newBounds.top;
               int width = newBounds.width();
               int height = newBounds.height();
               // Drawn with only the translation above. The extra translate below applies to the
               // viewport pass alone, so moving it earlier would shift the frozen pane too.
               this.cellRenderer.drawFrozenPane(this.fontGraphics, region, left, top, width, height);
               // Adds to the earlier translation rather than replacing it. It moves by viewRect's
               // offset minus the new buffer origin before the viewport is drawn.
               this.bufferCanvas.translate((float)(-left + viewRect.left), (float)(-top + viewRect.top));
               this.cellRenderer.drawViewport(this.fontGraphics, region, left, top);
               this.bufferCanvas.restore();
               // The whole bitmap was drawn from its origin, so both wrap offsets restart at 0.
               return new int[]{newX, newY, 0, 0, targetX, targetY};
            }
         }
      }
   }
    private static final int MSG_SHOW_HYPERLINK_MENU = 1;
    private static final int MSG_SCROLL_TO_CELL = 2;
    private static final int UPDATE_DRAW_IMAGE = 12345;
    private Bitmap bufferBitmap;
    private VChart chartView;
    protected Rect globalRect;

    // State the buffer bitmap was last drawn with.
    private int bufferStateA0;
    private int bufferStateA1;
    private int bufferStateA2;
    private int bufferStateA3;
    private int bufferStateA4;
    private int bufferStateA5;
    private int bufferStateA6;
    private int bufferStateA7;
    // Copy of the first group taken when the buffer is copied to the back bitmap.
    private int backStateA0;
    private int backStateA1;
    private int backStateA2;
    private int backStateA3;
    private int backStateA4;
    private int backStateA5;
    private int backStateA6;
    private int backStateA7;
    private int bufferStateB0;
    private int bufferStateB1;
    private int bufferStateB2;
    private int bufferStateB3;
    private int bufferStateB4;
    private int bufferStateB5;
    private int bufferStateB6;
    private int bufferStateB7;
    private int backStateB0;
    private int backStateB1;
    private int backStateB2;
    private int backStateB3;
    private int backStateB4;
    private int backStateB5;
    private int backStateB6;
    private int backStateB7;
    private int bufferStateC0;
    private int bufferStateC1;
    private int bufferStateC2;
    private int bufferStateC3;
    private int bufferStateC4;
    private int bufferStateC5;
    private int bufferStateC6;
    private int bufferStateC7;
    private int backStateC0;
    private int backStateC1;
    private int backStateC2;
    private int backStateC3;
    private int backStateC4;
    private int backStateC5;
    private int backStateC6;
    private int backStateC7;
    private boolean bitmapsRebuilt;
    private boolean bitmapsPainted;

    private ac mRangeA = new ac();
    private ac columnLayout = new ac();
    private j boundsLayout = new j();
    private com.android.a.a.ae mRangeBounds = new com.android.a.a.ae();

    private void updateSelectionState() {
        // Does nothing unless this view is the active table and a workbook is set.
        if (MainApp.getInstance().getActiveTable() != this || workbook == null) {
            return;
        }

        int row = getActiveRow();
        int col = getActiveColumn();
        Object value = activeSheet.getCellValue(row, col);
        TextStyle attr = activeSheet.getCellStyle(row, col, 2097152);

        if (chartLayer != null) {
            Vector<CellRange> ranges = getSelectVector();
            int rangeCount = ranges.size();
            // On a protected sheet n is 1 and the loop breaks on its first pass. The conflict,
            // merge and chart checks then never run, and flagR stays false.
            boolean rowhead = activeSheet.isProtected();
            int n = rowhead ? 1 : 0;
            boolean isMergeCell = false;
            AutoShapeManager autoShapeManager = (AutoShapeManager) activeSheet.getShapeManager();
            Vector<EditableObject> charts = autoShapeManager.getChartObjects();
            // flagR is static and shared. It is cleared here and set when any selected range
            // contains a chart's anchor cell.
            emo.system.ViewSettings.instance.flagR = false;

            for (int i = 0; i < rangeCount; i++) {
                CellRange r = ranges.get(i);
                int r1 = r.getStartRow();
                int c1 = r.getStartColumn();
                int r2 = r.getEndRow();
                int c2 = r.getEndColumn();

                if (activeSheet.isProtected()) {
                    break;
                }

                if (SheetRangeHelper.hasConflictingEntries(activeSheet, r1, c1, r2, c2)) {
                    // n becomes 2 when any one range has conflicting entries.
                    n = 2;
                }

                if (rangeCount == 1 && CellTextUtil.getSelectionType(r1, c1, r2, c2) == 3) {
                    isMergeCell = true;
                }

                if (charts != null) {
                    for (int j = 0; j < charts.size(); j++) {
                        if (r.contains(charts.get(j).getAnchorRow(), charts.get(j).getAnchorColumn())) {
                            emo.system.ViewSettings.instance.flagR = true;
                            break;
                        }
                    }
                }
            }

            int n1;
            // n1 is 2 only for a single range of selection type 3 on a sheet with an auto or
            // advanced filter. Otherwise it is 1 for a locked active cell and 0 if not.
            if (!isMergeCell || activeSheet.getAutoFilter() == null && activeSheet.getFilterCondition() == null) {
                n1 = isCellLocked(row, col) ? 1 : 0;
            } else {
                n1 = 2;
            }

            EditableObject eo = activeSheet.getEditableFor(row, col);
            // 0 when no object is at the active cell, 2 for type 1 with sub type 0, and 1 for any
            // other object.
            int objectKind = eo == null ? 0 : eo.getObjectType() == 1 && eo.getSubType() == 0 ? 2 : 1;
            chartLayer.onUpdate(workbook, value, attr, objectKind, n, n1);
            showPasteHint(false);
        }
    }

    private void updateSelectionBorders() {
        if (!getSsMainControl().isLocked()) {
            // In formula mode the formula bar draws the reference borders, and the method returns
            // before any range is added.
            selectRange.clearRanges();
        } else {
            MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
            return;
        }

        notifyErrorCheck(cellCursor.getActiveRow(), cellCursor.getActiveColumn());
        CellRange[] ranges = sheetModel.getRowRefs();
        if (ranges != null && ranges.length > 0) {
            for (int i = 0; i < ranges.length; i++) {
                selectRange.addRange(ranges[i].getStartRow(),
                        ranges[i].getStartColumn(),
                        ranges[i].getEndRow(),
                        ranges[i].getEndColumn(), false);
            }
        }

        if (!getSsMainControl().isLocked()) {
            selectRange.addReferences(sheetModel.getColRefs());
        }
    }

    private void updateSheetChart() {
        if (chartView != null) {
            // The old view's input is disposed before the view is removed.
            chartView.getChartCanvas().disposeInputEword();
            removeView(chartView);
        }

        // Cleared before the chart-sheet check, so a non-chart sheet, or one without a chart
        // model, ends with no chart view.
        chartView = null;
        if (!activeSheet.isChartSheet()) {
            return;
        }

        ChartObject chartModel = (ChartObject) workbook.getIApplicationChart(activeSheet.getSheetIndex());
        if (chartModel == null) {
            return;
        }

        ViewSettings[] viewSettings = ((WorkBook) workbook).getBookViewModel();
        // More than one BookViewModel selects the split chart view.
        if (viewSettings != null && viewSettings.length > 1) {
            chartView = chartModel.createSplitChartView(workbook.getDoorsSheet(activeSheet.getSheetIndex()));
        } else {
            chartView = chartModel.getOrCreateChart(workbook.getDoorsSheet(activeSheet.getSheetIndex()));
        }

        chartView.setIsSheetChart(true);
        addView(chartView);
        chartHost.layoutSheet();
        refreshLayout();
    }

    private void commitEditorRegion() {
        if (sheetModel2 != null) {
            // Bounds are read before sheetModel2 is hidden and cleared, because the repaint needs
            // the area it covered.
            com.android.a.a.ae r2 = sheetModel2.computeBounds(false);
            sheetModel2.setEnabled(false);
            sheetModel2 = null;
            int regionId = getActiveRegionViewID();
            onModelChanged(regionId, r2.a, r2.b, r2.c, r2.d, (byte) 1);
        }
    }

    private void applyCellEdit() {
        if (mouseInt == 10) {
            if (sheetModel2 != null) {
                sheetModel2.update(activeSheet.getAutoFilter()); // choice: the grid tracks the sheet's auto filter (see its constructor)
            }
        }
        if (mouseInt == 14) {
            if (listView == null) {
                return;
            }

            FilterDoor filterModel = listView.getSelection();
            if (filterModel == null) {
                return;
            }
            CellGrid sheetModel = filterModel.getCellGrid();
            if (sheetModel == null) {
                return;
            }

            sheetModel.update(filterModel.getSelection());
        }
    }

    private void attachEditor() {
        if (sheetModel2 != null) {
            sheetModel2.attach(this);
        }
    }

    private void detachEditor() {
        if (sheetModel2 != null) {
            sheetModel2.detach(this);
        }
    }

    // choice: a text editor (e.g. a chart title's) is attached by giving it this view's undo recorder.
    public void attachEditor(STWord word) {
        initUndoRecorder(word);
    }

    public void detachEditor(STWord word) {
        detachUndoListener(word);
    }

    private void processEditorState() {
        DataValidator.updateValidationCell(this, workbook, activeSheet, ((emo.ss1.SheetView) activeSheet).frozenFlag, false);
    }

    public void stopCellEditing() {
        ControlObject cellEditor = this.getCellEditor();
        // Returns early only when both hold: getRowCount differs from activeSheetIndex, and there
        // is no editor directly in this view. Otherwise the tail below runs even when there is no
        // editor.
        if (getSsMainControl().getRowCount() != this.activeSheetIndex && (cellEditor == null || cellEditor.getView().getParent() != this)) {
            return;
        } else {
            if (cellEditor != null) {
                View editorView = cellEditor.getView();
                boolean isCellEditor = cellEditor instanceof SheetCellEditor;
                if (isCellEditor) {
                    boolean flag = !(cellEditor.getValue() instanceof ComposeElement);
                    SheetCellEditor cellEditor1 = (SheetCellEditor) cellEditor;
                    cellEditor1.getEditBox().clear(flag); // choice: the composer is the edit box
                    cellEditor1.reset();
                    ((STWord) editorView).removeViewChangeListener(this);
                }

                ViewParent parent;
                if (editorView != null) {
                    // Find the sheet view that holds the editor.
                    for (parent = editorView.getParent(); parent != null && !(parent instanceof SheetView); parent = parent.getParent()) {
                        ;
                    }
                    cellEditor.removeListener(this);
                    if (parent != null) {
                        ((SheetView) parent).removeView(editorView);
                    }
                } else {
                    parent = null;
                }

                if (editorView != null) {
                    this.repaintArea(editorView.getLeft(), editorView.getTop(), editorView.getRight() + 1, editorView.getBottom() + 1);
                }

                if (isCellEditor) {
                    this.addCellListener((SelectRangeListener) MainApp.getInstance().getMainControl().formulaBar);
                    MainApp.getInstance().getMainControl().formulaBar.editingStopped();
                    getSsMainControl().setBold(false);
                }

                getSsMainControl().setListener((ControlObject) null);
                // Focus is taken back only if the editor had been inside a SheetView.
                if (parent != null) {
                    this.requestFocus();
                }

                // -1 marks no active cell, as at construction.
                this.activeColumn = -1;
                this.activeRow = -1;
            }

            this.borderDrawer.setDrawBorder(true);
            getSsMainControl().setTitle("");
            if (getSsMainControl().isLocked()) {
                getSsMainControl().setFlags(false, false);
            }

            getSsMainControl().setStyleFlag(this.activeSheet, false);
            getSsMainControl().setColumns(-1);
            MainApp.getInstance().getMainControl().formulaBar.removeFormulaMessage(true);
        }
    }

    private boolean extendSelectionToCell() {
        CellRange range = cellCursor.getLastRange();
        int regionId = getActiveRegionViewID();
        int topRow = getCellFlags(regionId);
        int bottomRow = getSplitSize(regionId);
        int leftCol = getRowSize2(regionId);
        int rightCol = getSplitBoundary(regionId);
        int row1 = range.getStartRow();
        int row2 = range.getEndRow();
        int col1 = range.getStartColumn();
        int col2 = range.getEndColumn();

        // Nothing scrolls if the last range already lies inside rows topRow..bottomRow and columns
        // leftCol..rightCol.
        if (topRow <= row1 && bottomRow >= row2 && leftCol <= col1 && rightCol >= col2) {
            return false;
        }

        // A range at least as tall as the visible span moves topRow to row1 + bottomRow - topRow -
        // 1, and only when topRow < row1. For example, rows 10..30 with range 40..70 give 40 + 30
        // - 10 - 1 = 59. A shorter range goes to row1 if it starts at or above topRow, and to row2
        // otherwise.
        if (row2 - row1 >= bottomRow - topRow) {
            if (topRow < row1) {
                topRow = row1 + bottomRow - topRow - 1;
            }
        } else if (topRow >= row1) {
            topRow = row1;
        } else {
            topRow = row2;
        }

        // Columns follow the same rule, except that the spanning case also applies when leftCol
        // equals col1.
        if (col2 - col1 >= rightCol - leftCol) {
            if (leftCol <= col1) {
                leftCol = col1 + rightCol - leftCol - 1;
            }
        } else if (leftCol >= col1) {
            leftCol = col1;
        } else {
            leftCol = col2;
        }

        return selectCell(-1, topRow, leftCol);
    }

    private void clearPendingScroll() {
    }

    // Copies the drawn buffer to the back bitmap and keeps the state it was drawn with.
    private void resetScrollState() {
        // backCanvas and bufferBitmap must already exist, so rebuildBitmaps has to have run first.
        backCanvas.drawBitmap(bufferBitmap, 0.0F, 0.0F, mGridPaint);

        backStateA0 = bufferStateA0;
        backStateA1 = bufferStateA1;
        backStateA2 = bufferStateA2;
        backStateA3 = bufferStateA3;
        backStateA4 = bufferStateA4;
        backStateA5 = bufferStateA5;
        backStateA6 = bufferStateA6;
        backStateA7 = bufferStateA7;

        backStateB0 = bufferStateB0;
        backStateB1 = bufferStateB1;
        backStateB2 = bufferStateB2;
        backStateB3 = bufferStateB3;
        backStateB4 = bufferStateB4;
        backStateB5 = bufferStateB5;
        backStateB6 = bufferStateB6;
        backStateB7 = bufferStateB7;

        backStateC0 = bufferStateC0;
        backStateC1 = bufferStateC1;
        backStateC2 = bufferStateC2;
        backStateC3 = bufferStateC3;
        backStateC4 = bufferStateC4;
        backStateC5 = bufferStateC5;
        backStateC6 = bufferStateC6;
        backStateC7 = bufferStateC7;
    }

    // Both bitmaps are square, one and a half times the larger screen side (at least 1024).
    private void rebuildBitmaps() {
        DisplayMetrics display = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(display);
        // Worked sizes: a 1080x2340 display gives 2340 + 1170 = 3510, and an 800x480 display gives
        // 1024 + 512 = 1536. In RGB_565 (2 bytes a pixel, no alpha) a 3510 square takes about 24.6
        // MB, and two are held.
        int maxSide = Math.max(Math.max(display.widthPixels, display.heightPixels), 1024);
        int size = maxSide + maxSide / 2;
        // Bitmaps only grow. They are replaced when smaller than size and kept when larger. Both
        // are recycled and recreated together, so backBitmap is expected to be non-null whenever
        // bufferBitmap is.
        if (bufferBitmap != null && (bufferBitmap.getWidth() < size || bufferBitmap.getHeight() < size)) {
            bufferBitmap.recycle();
            bufferBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            backBitmap.recycle();
            backBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        }

        if (bufferBitmap == null) {
            bufferBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            backBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        }

        // Existing canvases are rebound rather than replaced, so the same Canvas objects stay in
        // use across reallocations. fontGraphics is created only on the first call, with
        // bufferCanvas.
        if (bufferCanvas == null) {
            bufferCanvas = new Canvas(bufferBitmap);
            backCanvas = new Canvas(backBitmap);
        } else {
            bufferCanvas.setBitmap(bufferBitmap);
            backCanvas.setBitmap(backBitmap);
        }

        if (fontGraphics == null) {
            fontGraphics = FontGraphics.createGraphics(getContext(), bufferCanvas, new Paint());
        }

        updateFrozenRegions();
        // Centres the content in the square: size 1536 with contentWidth 1000 gives an offset of
        // 268. The offset is negative when the content is larger than the bitmap.
        contentOffsetX = (size - contentWidth) / 2;
        contentOffsetY = (size - contentHeight) / 2;
        // The four rects below tile the size x size square, split at (regionRight, regionBottom).
        // Without a frozen top or a bottom pane the split lies at size, which leaves the right or
        // bottom rects empty.
        int regionRight = hasFrozenTop ? frozenTopLeftRect.width() : size;
        int regionBottom = hasBottomPane ? frozenTopLeftRect.height() : size;

        mTempRect5.left = 0;
        mTempRect5.top = 0;
        mTempRect5.right = regionRight;
        mTempRect5.bottom = regionBottom;

        leftPaneClip.left = regionRight;
        leftPaneClip.top = 0;
        leftPaneClip.right = size;
        leftPaneClip.bottom = regionBottom;

        bottomLeftRect.left = 0;
        bottomLeftRect.top = regionBottom;
        bottomLeftRect.right = regionRight;
        bottomLeftRect.bottom = size;

        bottomRightRect.left = regionRight;
        bottomRightRect.top = regionBottom;
        bottomRightRect.right = size;
        bottomRightRect.bottom = size;

        // Only the B and C state groups are zeroed here. The A groups keep their values across a
        // rebuild.
        bufferStateB0 = bufferStateB1 = bufferStateB2 = bufferStateB3 = bufferStateB4 = bufferStateB5 = bufferStateB6 = bufferStateB7 = 0;
        backStateB0 = backStateB1 = backStateB2 = backStateB3 = backStateB4 = backStateB5 = backStateB6 = backStateB7 = 0;
        bufferStateC0 = bufferStateC1 = bufferStateC2 = bufferStateC3 = bufferStateC4 = bufferStateC5 = bufferStateC6 = bufferStateC7 = 0;
        backStateC0 = backStateC1 = backStateC2 = backStateC3 = backStateC4 = backStateC5 = backStateC6 = backStateC7 = 0;
        bitmapsPainted = false;
        bitmapsRebuilt = true;
    }

    private void updateFrozenRegions() {
        contentWidth = sheetModel.getViewWidth();
        contentHeight = sheetModel.getViewHeight();
        RegionSettings[] regions = sheetModel.getCells();

        hasFrozenLeft = regions[0] != null;
        if (hasFrozenLeft) {
            com.android.a.a.ae bounds = computeSplitRect(0);
            frozenTopLeftRect.left = bounds.a;
            frozenTopLeftRect.top = bounds.b;
            frozenTopLeftRect.right = frozenTopLeftRect.left + bounds.c;
            frozenTopLeftRect.bottom = frozenTopLeftRect.top + bounds.d;
        } else {
            frozenTopLeftRect.setEmpty();
        }

        hasFrozenTop = regions[1] != null;
        if (hasFrozenTop) {
            com.android.a.a.ae bounds = computeSplitRect(1);
            frozenLeftRect.left = bounds.a;
            frozenLeftRect.top = bounds.b;
            frozenLeftRect.right = frozenLeftRect.left + bounds.c;
            frozenLeftRect.bottom = frozenLeftRect.top + bounds.d;
        } else {
            frozenLeftRect.setEmpty();
        }

        hasBottomPane = regions[2] != null;
        if (hasBottomPane) {
            com.android.a.a.ae bounds = computeSplitRect(2);
            bottomLeftBounds.left = bounds.a;
            bottomLeftBounds.top = bounds.b;
            bottomLeftBounds.right = bottomLeftBounds.left + bounds.c;
            bottomLeftBounds.bottom = bottomLeftBounds.top + bounds.d;
        } else {
            bottomLeftBounds.setEmpty();
        }

        bottomEdgeVisible = regions[3] != null;
        if (bottomEdgeVisible) {
            com.android.a.a.ae bounds = computeSplitRect(3);
            bottomEdgeRect.left = bounds.a;
            bottomEdgeRect.top = bounds.b;
            bottomEdgeRect.right = bottomEdgeRect.left + bounds.c;
            bottomEdgeRect.bottom = bottomEdgeRect.top + bounds.d;
        } else {
            bottomEdgeRect.setEmpty();
        }
    }

    public static float unscale(float value) {
        // Float division: a scale of 2 turns 300 into 150, and a zero scale yields infinity or NaN
        // rather than throwing.
        return value / MeasureUtil.scale;
    }

    // Returns 24 for a horizontal and 6 for a vertical move that was taken, combined, or 0.
    private int computeScrollDelta(int regionId, int deltaX, int deltaY, boolean useAnimation) {
        // globalRect is computed once, on the first call, and reused afterwards.
        if (this.globalRect == null) {
            getGlobalVisibleRect(this.globalRect = new Rect(getLeft(), getTop(), getRight(), getBottom()));
        }

        if (deltaX == 0 && deltaY == 0) {
            return 0;
        }
        if (!isShown()) {
            return 0;
        }
        // Example: deltaX 5 with deltaY 0 gives 24, and both non-zero give 24 | 6 = 30.
        int returnVal = (deltaX != 0 ? 24 : 0) | (deltaY != 0 ? 6 : 0);
        int oldViewX = getViewX();
        int oldViewY = getViewY();
        int oldViewWidth = getViewWidth();
        int oldViewHeight = getViewHeight();
        int[] range = clipRect(0, 0, this.globalRect.width(), this.globalRect.height(), oldViewX, oldViewY, oldViewWidth, oldViewHeight);
        // A null result means the view and the visible area do not meet, so nothing is reported as
        // moved.
        if (range == null) {
            return 0;
        }
        if (showDialogAtSelection()) {
            final int left = range[0];
            final int top = range[1];
            final int right = range[2];
            final int bottom = range[3];
            // The visible-area update is posted with final copies of the clip and runs later on
            // the UI thread. The scroll calculation continues in the meantime.
            post(new Runnable() {
                @Override
                public void run() {
                    layoutFloatingView(left, top, right, bottom);
                }
            });
        } else if (this.containerType != 0) {
            borderDrawer.drawPending();
            this.clearPendingScroll();
            return returnVal;
        }
        if (this.borderDrawer.drawPending()) {
            this.clearPendingScroll();
            return returnVal;
        }

        int oldClipWidth = range[2];
        int oldClipHeight = range[3];
        int newX = this.getColumnSize(regionId);
        int newY = this.getRegionSpan(regionId);
        int clipWidth = this.computeRowPixel(regionId, false) - newX;
        int clipHeight = this.getPaneEdge(regionId, false) - newY;
        // Region 0 keeps the current origin. Region 1 moves X to the split, 2 moves Y, and 3 moves
        // both. The SheetSizes.fontSize offset applies when either low bit of getSplitFreezeType
        // is set.
        if (regionId == 0) {
            newX = oldViewX;
            newY = oldViewY;
        } else if (regionId != 1) {
            if (regionId == 2) {
                int offset = (this.getSplitFreezeType() & 3) != 0 ? SheetSizes.fontSize : 0;
                newY = this.getSplitY() + offset;
                newX = oldViewX;
            } else if (regionId == 3) {
                int offset;
                if ((this.getSplitFreezeType() & 3) != 0) {
                    offset = SheetSizes.fontSize;
                } else {
                    offset = 0;
                }
                newX = this.getSplitX() + offset;
                newY = offset + this.getSplitY();
            }
        } else {
            newX = ((this.getSplitFreezeType() & 3) != 0 ? SheetSizes.fontSize : 0) + this.getSplitX();
            newY = oldViewY;
        }

        // A non-positive split origin falls back to the old view origin.
        int[] clipped = clipRect(newX <= 0 ? oldViewX : newX, newY <= 0 ? oldViewY : newY, clipWidth, clipHeight, range[0], range[1], range[2], range[3]);
        if (clipped == null) {
            this.clearPendingScroll();
            return returnVal;
        }
        // An axis that does not move keeps its old extent, so computeScrollBounds sees only the
        // moving axis change.
        if (deltaX == 0) {
            clipped[2] = oldViewX + oldClipWidth;
        }
        if (deltaY == 0) {
            clipped[3] = oldViewY + oldClipHeight;
        }
        if (!this.computeScrollBounds(regionId, deltaX, deltaY, this.mRangeA, this.columnLayout, this.boundsLayout, this.mRangeBounds, clipped[2], clipped[3])) {
            this.clearPendingScroll();
            // A failed bounds computation still reports a single-axis move of at least half the
            // clipped extent, using integer halving. For example, clipped[3] of 801 halves to 400,
            // so a deltaY of -400 counts.
            if (deltaX == 0 && Math.abs(deltaY) >= clipped[3] / 2 || deltaY == 0 && Math.abs(deltaX) >= clipped[2] / 2) {
                return returnVal;
            }
            return 0;
        }
        return returnVal;
    }
    private int scrollStepY;
    private boolean dragging;

    /** Whether a press in the cell area has started a drag (cleared again on release). */
    public boolean isDragEnabled() {
        return dragging;
    }

    /** Treats the current touch as a drag, as a press in the cell area does. */
    // choice: an embed overlay's press starts the same drag state as a press on a cell.
    public void enableDrag() {
        dragging = true;
    }
    private Sheet sheet;
    int downX3;
    int downY3;
    int mMarginRight;
    int mMarginBottom;
    private boolean enabled = false;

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
                SheetView.this.dataChanged = true;
                SheetView.this.scrollStepX = SheetView.this.scrollController.computeHorizontalScroll(SheetView.this.pendingScrollX);
                SheetView.this.scrollStepY = SheetView.this.scrollController.computeVerticalScroll(SheetView.this.pendingScrollY);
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
            SheetView.this.dataChanged = true;
            SheetView.this.postInvalidate();
            return true;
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
            int splitColumn = layout.getScaledWidth();
            Rect rect = getCellRect(1);
            if (rect != null) {
                lastColumn = rect.right;
            }
            measureColumn(layout.getFlagBits());
            // A row above the first visible one is aligned to the top edge of the region.
            if (row < startRow && startRow > 0) {
                int top = topRegion.getSpan() + getOffsetY();
                scrollByDelta(0, getRowY(0, row, false) - top);
            } else if (row >= lastRow) {
                int top = topRegion.getSpan();
                int viewHeight = layout.getViewHeight();
                com.android.a.a.ae bounds = getCellBounds(0, row, 1, false);
                int distance;
                // A cell taller than the view is aligned by its top; otherwise its bottom is
                // brought to the bottom edge.
                if (bounds.d > viewHeight) {
                    distance = bounds.b - top;
                } else {
                    distance = bounds.b + bounds.d - top - viewHeight;
                }
                int newTop = top;
                // Whole rows are scrolled until the overshoot is covered, and the loop stops at
                // row 1048575. Example: 30 px to cover with 20 px rows takes two rows (30 to 10 to
                // -10), so the scroll is 40 px.
                for (; distance > 0 && startRow < 1048575; startRow++) {
                    int height = getRowHeight(startRow);
                    distance -= height;
                    newTop += height;
                }
                scrollByDelta(0, newTop - top);
            }
            int startColumn = rightRegion.getStartCol();
            if (column >= splitColumn && column < startColumn) {
                int left = rightRegion.getKind() + getOffsetX();
                scrollByDelta(getColumnX(1, column, false) - left, 0);
            } else if (column >= lastColumn) {
                int left = rightRegion.getKind();
                int viewWidth = layout.getViewWidth() - (getSplitX() - layout.getViewX());
                com.android.a.a.ae bounds = getCellBounds(1, 1, column, false);
                int distance;
                if (bounds.c > viewWidth) {
                    distance = bounds.a - left;
                } else {
                    distance = bounds.a + bounds.c - left - viewWidth;
                }
                int newLeft = left;
                // Same stepping for columns, using the widths returned by getRowHeight, up to
                // column 16383.
                for (; distance > 0 && startColumn < 16383; startColumn++) {
                    int width = getColumnWidth(startColumn);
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
        tabBar.getSheetsModel().setSelectedSheets(sheets);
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
                    popup.handleTouchFull(event, x, y, null, null);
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
                                int row = getRowAt(0, (int) event.getY(), true);
                                int column = getColumnAt(0, (int) event.getX(), true);
                                CellRange range = cellCursor.buildRange(row, column, row, column);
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
                if (selector == null || !selector.hitTest(touchX, y)) {
                    CellGrid grid = sheetModel2;
                    if (grid != null) {
                        FilterPopup popup = grid.findCell(touchX, y);
                        if (popup != null) {
                            // A filter popup gets only the down event. It returns false so the
                            // touch is not consumed; later events for it come back false.
                            if (action == 0) {
                                this.mouseInt = 10;
                                popup.handleTouchFull(event, touchX, y, null, null);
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
        workbook.getParent().setDirty(true);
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
                int delta = getRowY(region, row, false) - getOffsetY() - top;
                if (delta != 0) {
                    scrollByDelta(0, delta);
                }
            } else if (row >= lastRow) {
                getSsMainControl().isSelected();
                com.android.a.a.ae bounds = getCellBounds(region, row, 1, false);
                int distance;
                if (bounds.d > viewHeight) {
                    distance = bounds.b - scrolledY;
                } else {
                    distance = bounds.b + bounds.d - scrolledY - viewHeight;
                }
                for (; distance > 0 && startRow < 1048575; startRow++) {
                    int height = getRowHeight(startRow);
                    distance -= height;
                    scrolledY += height;
                }
                int delta = scrolledY - top;
                if (delta != 0) {
                    scrollByDelta(0, delta);
                }
            }
            if (column <= startColumn && startColumn >= 0) {
                int delta = getColumnX(region, column, false) - left;
                if (delta != 0) {
                    scrollByDelta(delta, 0);
                }
            } else if (column >= lastColumn) {
                // With isSelected true, the next column is measured too, so one extra column is
                // shown, but never past column 16383.
                ae bounds = getCellBounds(region, 1,
                        getSsMainControl().isSelected() && column < 16383 ? column + 1 : column, false);
                int distance;
                if (bounds.c > viewWidth) {
                    distance = bounds.a - left;
                } else {
                    distance = bounds.a + bounds.c - left - viewWidth;
                }
                for (; distance > 0 && startColumn < 16383; startColumn++) {
                    int width = getColumnWidth(startColumn);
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
                && MainApp.getInstance().getMainControl().getSsMainControl().getSheetId() == activeSheet.getSheetIndex()) {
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
            if (view instanceof STWord && CellTextUtil.intersectsRect(x, y, width - getRowHeaderWidth(),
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
                    deltaY = bounds.b + bounds.d - (top + viewHeight);
                    if (deltaY == 0 && row < 1048575) {
                        deltaY = Math.min(getCellBounds(region, row + 1, 1, false).d, 20);
                    }
                } else {
                    deltaY = 0;
                }
                scrollByDelta(0, deltaY);
            } else if (row > startRow || startRow < 0) {
                if (row >= lastRow) {
                    getSsMainControl().isSelected();
                    com.android.a.a.ae bounds = getCellBounds(region, row, 1, false);
                    int distance;
                    if (bounds.d > viewHeight) {
                        distance = bounds.b - scrolledY;
                    } else {
                        distance = bounds.b + bounds.d - scrolledY - viewHeight;
                    }
                    for (; distance > 0 && startRow < 1048575; startRow++) {
                        int height = getRowHeight(startRow);
                        distance -= height;
                        scrolledY += height;
                    }
                    int deltaY = scrolledY - top;
                    if (deltaY != 0) {
                        scrollByDelta(0, deltaY);
                    }
                }
            } else {
                // A row above the region's first row is aligned to the top.
                int deltaY = getRowY(region, row, false) - getOffsetY() - top;
                if (deltaY != 0) {
                    scrollByDelta(0, deltaY);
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
                    deltaX = bounds.a + bounds.c - (left + viewWidth);
                    if (deltaX == 0 && column < 16383) {
                        deltaX = Math.min(getCellBounds(region, 1, column + 1, false).c, 40);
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
                        if (bounds.c > viewWidth) {
                            distance = bounds.a - left;
                        } else {
                            distance = bounds.a + bounds.c - left - viewWidth;
                        }
                        for (; distance > 0 && startColumn < 16383; startColumn++) {
                            int width = getColumnWidth(startColumn);
                            distance -= width;
                            scrolledX += width;
                        }
                        int delta = scrolledX - left;
                        if (delta != 0) {
                            scrollByDelta(delta, 0);
                            return 0;
                        }
                    }
                    return 0;
                }
                deltaX = getColumnX(region, column, false) - left;
                if (deltaX == 0) {
                    return 0;
                }
            }
            scrollByDelta(deltaX, 0);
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

    /** Sets the border scale for the paints that follow; null goes back to the normal borders. */
    public static void setBorderScale(Float scale) {
        borderScale = scale;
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
                int activeRegion = sheetViewModel.getState();
                if (activeRegion == 0) {
                    offsetX = 0;
                    offsetY = 0;
                } else if (activeRegion == 1) {
                    offsetY = 0;
                } else if (activeRegion == 2) {
                    offsetX = 0;
                }
            } else if (flags != 8) {
                if (flags == 4 && sheetViewModel.getState() == 0) {
                    offsetY = 0;
                }
            } else if (sheetViewModel.getState() == 0) {
                offsetX = 0;
            }
        }
        offset[0] = offsetX;
        offset[1] = offsetY;
        return offset;
    }

	private CellMessageHandler cellMessageHandler;

	private com.android.a.a.d.a transform;

	private CellRange lastRange;

	private boolean layoutDirty;

	private boolean touching;

	private int pendingFlags;

	private int lastAction;

	// Dispatches cell requests that carry the region in obj and the cell in arg1/arg2.
	private class CellMessageHandler extends Handler {
		CellMessageHandler() {
		}

		@Override
		public void handleMessage(Message message) {
			// Only what 1 (hyperlink menu) and 2 (scroll cell into view) are valid, and obj must
			// be an Integer region id. Any other code throws.
			int what = message.what;
			if (what != 1) {
				if (what != 2) {
					throw new RuntimeException("Unknown message " + message);
				}
				scrollCellIntoView(((Integer) message.obj).intValue(), message.arg1, message.arg2);
			} else {
				showHyperlinkMenu(((Integer) message.obj).intValue(), message.arg1, message.arg2);
			}
		}
	}

	private float baseZoom;

	private int activeRegionViewId;

	public void invalidateHandleRange(int activeX) {
		if(!MainApp.getInstance().isEditView()){
			return;
		}
		// Nothing is invalidated until a pointer position and both drawables exist.
		if (columnPointerX == -1 || columnHeaderCenter == -1 || leftHandle == null
				|| leftDrawable == null) {
			return;
		}

		final int leftHandleW = leftHandle.getBounds().width();
		final int leftHandleH = leftHandle.getBounds().height();
		final int leftDrawableW = leftDrawable.getBounds().width();
		final int leftDrawableH = leftDrawable.getBounds().height();

		final int areaY1 = columnHeaderCenter - leftHandleH / 2;
		final int areaY2 = columnHeaderCenter + leftDrawableH / 2;
		final int oldLegth = columnPointerX;
		final int margin = drawMargin;
		int areaX1, areaX2;
		// The invalidated strip spans both the old and the new pointer position, so the handle is
		// erased and redrawn in one pass. For example, old 100, new 60, margin 4, handle width 10
		// and drawable width 12 give x from 46 to 116.
		if (activeX <= oldLegth) {
			areaX1 = activeX - margin - leftHandleW;
			areaX2 = oldLegth + margin + leftDrawableW;
		} else {
			areaX1 = oldLegth - margin - leftHandleW;
			areaX2 = activeX + margin + leftDrawableW;
		}
		columnPointerX = activeX;
		postInvalidate(areaX1, areaY1, areaX2, areaY2);
	}

	public boolean stopEditing() {
		mEditing = false;
		boolean succes;
		if(showDialogAtSelection()) {
			succes = getSsMainControl().getSheet().isVisible();

			EditableObject[] objs = null;
			// Selected objects are checked only for application types 1 and 2. Otherwise the
			// generic action is sent.
			if(MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1){
				objs = MainApp.getInstance().getActiveMediator().getSelectedObjects();
			}
			if(objs !=null && objs[0] != null && objs[0].getDataObject() instanceof ChartObject){
				YozoApplication.getInstance().performActionFromApplication(439, new Object[]{2,-1,null});
			}else {
				YozoApplication.getInstance().performActionFromApplication(439,
						new Object[]{3, -1, null});
			}
		} else {
			succes = true;
		}
		if(chartView != null) {
			chartView.stopEdit();
		}
		if(borderDrawer!=null&&borderDrawer.isTitleEditing()) {
			borderDrawer.stopChartEdit();
		}
		setInputFlag(-4);

		// Reports success only when the editor was visible (or no dialog applied) and the main
		// control is not in the bold state.
		return succes && getSsMainControl().isEditing() == false;
	}

	public void exitEditMode() {
		MainApp.getInstance().getMainControl().formulaBar.stopAddressEditing();
		// The tab bar edit is committed only outside edit mode (see isEditMode).
		if (containerType == 0) {
			tabBar.commitEdit();
		}

		if (getSsMainControl().getSheet() != null) {
			getSsMainControl().getSheet().refresh();
		}
		else {
			AutoShapeDefaults.clear();
			AutoShapeDefaults.setState(true);
			getSelectRange().update();
		}
		
		EditUndoHelper.getUndoManager().resetStandardBar();
		// The active cell is reselected only when no dialog is shown at the selection.
		if (!showDialogAtSelection()) {
			selectCell(this.getActiveRegionViewID(), getActiveRow(), getActiveColumn());
		}
		YozoApplication.getInstance().performActionFromApplication(439,
				new Object[]{3, -1, null});
	}

	/**
	 * Activates the sheet at the given index.
	 * 
	 * @param sheetIndex
	 *            the sheet's index.
	 */
	public void activateSheet(final int sheetIndex) {
		scrollController.stopScroll();
		// cancel pending refresh tasks.
		removeCallbacks(refreshTask);
		removeCallbacks(fullRefreshTask);
		Handler handler = worker.getHandler();
		// Drops refresh messages still queued on the worker so they cannot redraw the old sheet
		// after the switch.
		handler.removeMessages(12345);
		// The tab change goes through the worker queue and then back to the UI thread. It
		// therefore runs only after everything already queued on the worker, and touches the tab
		// bar only on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				post(new Runnable() {

					@Override
					public void run() {
						tabBar.setActiveSheet(sheetIndex);
						tabBar.setVisibleSheet(sheetIndex);
						YozoApplication.getInstance().performActionFromApplication(439,new Object[]{3,-1,null});
						if (MainApp.getInstance() != null && MainApp.getInstance().isHmConnect()) {
							YozoApplication.getInstance().performActionFromApplication(672, new String[]{String.valueOf(sheetIndex)});
						}
					}
				});

			}
		});
	}

	/**
	 * Focuses the sheet.
	 */
	public void focusSheet() {
		// if has float object, request focus.
		final AutoShapeManager asm = (AutoShapeManager) activeSheet.getShapeManager();
		// Floating objects take focus first. A hidden sheet with no floating objects gets no
		// layout refresh and no focus.
		if (asm.hasFloatingObjects()) {
			borderDrawer.requestFocus();
		} else if (!activeSheet.isHidden()) {
			refreshLayout();
			requestFocus();
		}
	}

	/**
	 * Selects the sheet tab.
	 * 
	 * @param sheetIndex
	 *            the sheet's index.
	 */
	public void showSheetTab(final int sheetIndex) {
		scrollController.stopScroll();
		// cancel pending refresh tasks.
		removeCallbacks(refreshTask);
		removeCallbacks(fullRefreshTask);
		Handler handler = worker.getHandler();
		handler.removeMessages(12345);
		handler.post(new Runnable() {
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						tabBar.activateSheet(sheetIndex, true, true);
						tabBar.setVisibleSheet(sheetIndex);
						YozoApplication.getInstance().performActionFromApplication(439,new Object[]{3,-1,null});
					}
				});
			}
		});
	}

	public boolean isEditMode() {
		return containerType != 0;
	}

	/** Returns an anchor's row/column that has been clipped. */
	public int[] getClippedMargins(int anchor) {
		// Without a model, the result is {0, 0}.
		final int[] r = new int[2];
		ObjectLayout model = this.getSheetViewModel();
		if (model != null) {
			int textOffset = model.getAnchorRow();
			int columOffset = model.getLeft();
			final int flags = model.getFlagBits();
			if ((flags & 0) != 0) {
				r[0] = textOffset;
				r[1] = columOffset;
				return r;
			}
			// Flag values 8 and 4 each zero one offset for anchor 0. Value 12 combines them:
			// anchor 0 zeroes both, anchor 1 zeroes the column and anchor 2 zeroes the row.
			switch (flags) {
			case 8:
				if (anchor == 0)
					textOffset = 0;
				break;
			case 12:
				if (anchor == 0) {
					textOffset = 0;
					columOffset = 0;
					break;
				}
				if (anchor == 1)
					columOffset = 0;
				else if (anchor == 2)
					textOffset = 0;
				break;
			case 4:
				if (anchor == 0)
					columOffset = 0;
				break;
			default:
				break;
			}
			r[0] = textOffset;
			r[1] = columOffset;
		}
		return r;
	}

	public void restoreViewState() {
		float[] zoomAndPos = computeFitZoom();
		setZoom(zoomAndPos[0]);
		showHyperlinkMenu(getActiveRegionViewID(), (int) zoomAndPos[1],
				(int) zoomAndPos[2]);
		UndoEdit undo = (UndoEdit) EditUndoHelper.getUndoManager().editToBeUndone();
		// The undo entry is updated only when the latest edit is a sheet state edit, so undo
		// returns to the fitted position.
		if (undo != null && undo instanceof SSStateEdit) {

			((SSStateEdit) undo)
					.setViewModelStart((int) zoomAndPos[1], (int) zoomAndPos[2]);

		}
	}

	/**
	 * 计算当前视图状态的适合的zoom.
	 * 
	 * @return 包含三个数的数组. [zoom: 新的zoom, x: focusX, y: focusY]
	 */
	public float[] computeFitZoom() {
		int regionViewID = getActiveRegionViewID();
		int editWidth = getContentWidth(regionViewID);
		int editHeight = getContentHeight(regionViewID);
		int focusX = 0, focusY = 0;
		float width = 0, height = 0;
		final float oldZoom = getZoom();
		if (borderDrawer.isSelected()) {
			EditableObject[] objs = mediator.getSelectedObjects();
			// Start one past the largest row (0x000fffff) and column (0x3fff) so any real object
			// lowers them. With nothing selected, the sums stay zero, the ratios below become
			// infinite and the 4.0 cap applies.
			int row1 = 1048576, col1 = 16384;
			int row2 = 0, col2 = 0;
			for (EditableObject obj : objs) {
				if (row1 > obj.getStartRow()) {
					row1 = obj.getStartRow();
				}
				if (col1 > obj.getStartColumn()) {
					col1 = obj.getStartColumn();
				}
				if (row2 < obj.getEndRow()) {
					row2 = obj.getEndRow();
				}
				if (col2 < obj.getEndColumn()) {
					col2 = obj.getEndColumn();
				}
			}
			focusX = row1;
			focusY = col1;
			for (int r = row1; r <= row2; ++r) {
				height += activeSheet.getRowHeight(r);
			}
			for (int c = col1; c <= col2; ++c) {
				width += activeSheet.getColumnWidth(c);
			}
		} else {
			Vector<CellRange> ranges = getSelectVector();

			int row1 = 1048576, col1 = 16384;
			int row2 = 0, col2 = 0;

			for (int i = 0, len = ranges.size(); i < len; ++i) {
				CellRange range = ranges.elementAt(i);
				if (row1 > range.getStartRow()) {
					// A range covering every row (or below, every column) is narrowed to the
					// active row or column. Otherwise fitting a whole-column selection would try
					// to fit about a million rows.
					if ((range.getEndRow() - range.getStartRow()) >= 0x000fffff)
						row1 = getActiveRow();
					else
						row1 = range.getStartRow();
				}
				if (col1 > range.getStartColumn()) {
					if ((range.getEndColumn() - range.getStartColumn()) >= 0x00003fff)
						col1 = getActiveColumn();
					else
						col1 = range.getStartColumn();
				}
				if (row2 < range.getEndRow()) {
					if ((range.getEndRow() - range.getStartRow()) >= 0x000fffff)
						row2 = getActiveRow();
					else
						row2 = range.getEndRow();
				}
				if (col2 < range.getEndColumn()) {
					if ((range.getEndColumn() - range.getStartColumn()) >= 0x00003fff)
						col2 = getActiveColumn();
					else
						col2 = range.getEndColumn();
				}
			}

			focusX = row1;
			focusY = col1;
			for (int r = row1; r <= row2; ++r) {
				height += (int) (activeSheet.getRowHeight(r) * oldZoom + 0.5);
			}
			for (int c = col1; c <= col2; ++c) {
				width += activeSheet.getWidthScaled(c, oldZoom);
			}
		}

		float s1, s2;
		int headerHeight = 0;
		int headerWidth = 0;
		// Header sizes count toward the fitted extent only when the model clips text.
		if(sheetModel.isClipText()){
			headerHeight = colHeader != null ? colHeader
					.getRowHeightForZoom(oldZoom) : 0;
			headerWidth = rowHeader2 != null ?  rowHeader2.headerWidthFor(oldZoom)
					: 0;
		}
		// The scale is the smaller of the two fit ratios. For example, an 800 by 600 area and a
		// 400 by 600 selection give 2 and 1, so 1 times the old zoom is used.
		s1 = editWidth / (width + headerWidth);
		s2 = editHeight / (height + headerHeight);

		float s = s2 < s1 ? s2 : s1;
		s *= oldZoom;
		// Changes under 0.05 keep the old zoom, so refitting an already fitted selection does not
		// jitter.
		if (Math.abs(oldZoom - s) < 0.05f) {
			s = oldZoom;
		}
		// The result is always clamped to the range 0.1 to 4.0. Index 1 holds the start row and
		// index 2 the start column.
		if (s > 4.0) {
			s = 4.0f;
			return new float[] { s, focusX, focusY };
		}else if (s < 0.1) {
			s =0.1f;
			return new float[] { s, focusX, focusY };
		}
		return new float[] { s, focusX, focusY };
	}


	public void cancelMediatorEdit() {
		if (mediator == null) {
			return;
		} else if (mediator.getView().isSelected() || isEmbeddedTableChart()) {
			mediator.deselectAllObjects(false);
		}
	}

	public boolean isEmbeddedTableChart() {
		boolean res = false;
		if (getParent() instanceof EmbedTableOverlay) {
			boolean isChartTable = ((EmbedTableOverlay) getParent()).getEmbedTable() != null
					? ((EmbedTableOverlay) getParent()).getEmbedTable().isKeepOpen() : false;
			final MainApp app = MainApp.getInstance();
			// True only inside an embed overlay whose table is a chart table, for application
			// types 1 and 2, and for this specific view id.
			res = (app.getAppType() == 2 || app.getAppType() == 1) && getId() == R.id.a0000_pg_chart_embedtable_table
					&& isChartTable;
		}
		return res;
	}

	public void clearRangeSelection() {

		selectRange.clearRange();

	}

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
            // choice: the workbook's sheet vector holds emo.book.model.SheetView, the type of activeSheet here.
            Vector<emo.book.model.SheetView> sheetVec = this.workbook.getSheetVector();
            if (sheetVec != null) {
                int sheetCount = sheetVec.size();
                for (int i = 0; i < sheetCount; i++) {
                    emo.book.model.SheetView sheet = sheetVec.elementAt(i);
                    if (sheet.hasChart()) { // choice: hasChart, as WorkBook.getVerticalBarFlag tests it before getIApplicationChart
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
        // choice: mRefreshTask of the first-commit pieces .7/.9 is the base piece's fullRefreshTask (the same removeCallbacks pair in activateSheet/showSheetTab).
        removeCallbacks(this.fullRefreshTask);
        this.fullRefreshTask = null;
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

	public boolean isActiveRegionVisible() {
		int index = activeSheetIndex;
		// Visibility is checked for the current active sheet index.
		return activeSheet.isSheetVisible(index);
	}

	public boolean isMeasuring() {
		return disposed;
	}

	private static boolean modeFlag;

	public void invalidateTopHandle() {
		if(!MainApp.getInstance().isEditView()){
			return;
		}
		int ox = bottomHandleX, oy = bottomHandleY;
		// The stored position is reset before invalidating, so a second call finds -1 and does
		// nothing.
		bottomHandleX = bottomHandleY = -1;
		if (ox == -1 && oy == -1 || mArrowUp == null || background == null) {
			return;
		}
		final int arrowW = mArrowUp.getBounds().width();
		final int arrowH = mArrowUp.getBounds().height();
		final int bgW = background.getBounds().width();
		final int bgH = background.getBounds().height();
		final int areaX1 = ox - arrowW / 2, areaY1 = oy - drawMargin - arrowH, areaX2 = ox + bgW
				/ 2, areaY2 = oy + drawMargin + bgH;
		postInvalidate(areaX1, areaY1, areaX2, areaY2);
	}

	public void invalidateColumnHandle() {
		if(!MainApp.getInstance().isEditView()){
			return;
		}
		int ox = columnPointerX, oy = columnHeaderCenter;
		// The old area is invalidated and the position is forgotten, so the handle is not drawn
		// again until a new position is set.
		columnPointerX = columnHeaderCenter = -1;
		if (ox == -1 && oy == -1 || leftHandle == null || leftDrawable == null) {
			return;
		}

		final int leftHandleW = leftHandle.getBounds().width();
		final int leftHandleH = leftHandle.getBounds().height();
		final int leftDrawableW = leftDrawable.getBounds().width();
		final int leftDrawableH = leftDrawable.getBounds().height();

		final int areaX1 = ox - drawMargin - leftHandleW, areaX2 = ox
				+ drawMargin + leftDrawableW;
		final int areaY1 = oy - leftHandleH / 2, areaY2 = oy + leftDrawableH
				/ 2;
		postInvalidate(areaX1, areaY1, areaX2, areaY2);
	}

	private boolean mEditing = false;
	
	/** Returns is region can edit TextObject. */
	public boolean canEditTextObject() {
		if(showDialogAtSelection()) {
			return true;
		}
		EditableObject[] selectObjs = getMediator().getSelectedObjects();
		// Text editing requires exactly one selected object, and that object must be a text box.
		if (selectObjs == null || selectObjs.length != 1) {
			return false;
		}
		return selectObjs[0].isTextBox();
	}

	/** Returns is selection has single TextObject. */
	public boolean hasSingleTextObject() {
		EditableObject[] selectObjs = getMediator().getSelectedObjects();
		return selectObjs != null && selectObjs.length == 1 && selectObjs[0].isTextBox();
	}

	public void showTextInputMethod() {
		if(showDialogAtSelection()) {
			final CellEditor editor = MainApp.getInstance().getMainControl().getSsMainControl().getCurrentCellEditor();
			if(editor != null && editor instanceof SheetCellEditor){
				editor.getWordModel().showSoftInput();
			}
		}else {
			EditableObject[] selectObjs = getMediator().getSelectedObjects();
			if (selectObjs != null && selectObjs.length == 1
					&& selectObjs[0].isTextBox()) {
				TextObject obj = (TextObject) selectObjs[0].getDataObject();
				if (obj != null) {
					obj.getEWord().showSoftInput();
				}
			}
		}
	}

	// for auto filter.
	public void toggleAutoFilter() {
		boolean isPerform = false;
		TableFunction func = (TableFunction) workbook
				.getFunction(10);

		Vector<CellRange> ranges = workbook.getSheet().getSelectedRanges();

		if (func != null && ranges != null) {
			// get the first selection in spreadsheet.
			CellRange selection = ranges.elementAt(0);
			FilterDoor fd = func.findTableAt(workbook.getSheet(),
					selection.getStartRow(), selection.getStartColumn(),
					selection.getEndRow(), selection.getEndColumn());

			// A table covering the first selected range takes precedence. The sheet's own filter
			// is toggled only when no such table is found.
			if (fd != null) {
				isPerform = true;
				if (null != fd.getFilterState()) {
					fd.disableAutoFilter();
					activeSheet.markChanged(16777216L);
				} else {
					fd.enableAutoFilter();
					activeSheet.markChanged(16777216L);
				}
				invalidate();
			}
		}

		if (!isPerform) {
			final AutoStatusHolder holder = activeSheet.getAutoFilter();
			AutoFilter autoFilter = null;
			if (holder != null) {
				autoFilter = holder.getAutoFilter();
				if (autoFilter == null) {
					autoFilter = new AutoFilter();
					holder.setAutoFilter(autoFilter);
				}
			} else {
				autoFilter = new AutoFilter();
			}
			autoFilter.toggleAutoFilter(activeSheet, null);
			activeSheet.markChanged(16777216L);
			invalidate();
		}
	}
	public boolean isOverlayVisible() {
		return enterKeyEvent;
	}

	public boolean isUpdatePending() {
		return chartActive;
	}

	public void notifyScrollOffsetChanged() {
			if (mScrollCallback != null) {
				mScrollCallback.onAppScrollOffsetChanged(mScrollInterface, true, true);
			}
	}

	public void notifyScrollParamChanged() {
			if (mScrollCallback != null) {
				mScrollCallback.onAppScrollParamChanged(mScrollInterface, true, true);
			}
	}

	/**
	 * Returns the pixel position of the specified column in the region, less
	 * the region's clipped offset when fromEdgeOrCenter is true.
	 *
	 * @param regionViewID
	 *            : The region ID.
	 * @param column
	 *            : The column number.
	 * @return the pixel of the specified column.
	 */
	public int getScreenPosition(int regionViewID, int column, boolean fromEdgeOrCenter) {
		final int[] a = getClippedMargins(regionViewID);
		return getColumnX(regionViewID, column, fromEdgeOrCenter)
				- ((fromEdgeOrCenter) ? a[0] : 0);
	}

	/**
	 * Returns the edge position of the specified pane.
	 */
	public int getPaneEdge(int regionViewID, boolean isLeftEdge) {
		// Results are cached in three slots from this index: row at index, left edge at index + 1,
		// far edge at index + 2. Regions below 2 use slots 3 to 5 and the others use 12 to 14, so
		// the array needs at least 15 entries. A negative row slot means nothing is cached yet.
		final int index = regionViewID < 2 ? 3 : 12;
		if (anchorOffsets[index] >= 0) {
			return anchorOffsets[index + ((isLeftEdge) ? 1 : 2)];
		}

		// The px position of split bar.
		final int split = getSplitY();
		final int content = sheetModel.getViewY();
		final int contentHeight = sheetModel.getViewHeight();
		final int scrollLimit = content + contentHeight;
		// The split position is clamped to the bottom of the content area, so a split beyond the
		// visible content never extends the pane.
		final int splitY = split < scrollLimit ? split : scrollLimit;
		int x, y;
		if (regionViewID < 2) {
			x = content;
			y = getRegionSpan(regionViewID);
			y += splitY == 0 ? contentHeight : splitY - x;
		} else {
			if ((sheetModel.getFlagBits() & 3) != 0) {
				y = splitY + SheetSizes.splitBarSize;
			} else {
				y = splitY;
			}
			x = content + contentHeight;
			y = getRegionSpan(regionViewID) + x - y;
		}

		anchorOffsets[index + 2] = y;
		// The row lookup packs its answer: the low 20 bits hold the row, and the 0x40000000 bit,
		// when set, leaves the stored left edge untouched.
		x = getRowAt(regionViewID | 0x20 | 0x10, y - 1, false);
		anchorOffsets[index] = x & 0x000fffff;
		if ((x & 0x40000000) == 0) {
			anchorOffsets[index + 1] = y;
		}

		return isLeftEdge ? anchorOffsets[index + 1] : y;
	}

	public com.android.a.a.ae getCellBounds(int regionViewID, int row, int column,
			boolean fromBottomEdgeOrCenter) {
		return fillCellBounds(new com.android.a.a.ae(0, 0, 0, 0), regionViewID, row, column,
				fromBottomEdgeOrCenter);
	}

	/** Puts the cell's bounds in the pane into buf and returns it (as fillCellBounds). */
	public com.android.a.a.ae getCellRect(com.android.a.a.ae buf, int regionViewID, int row, int column,
			boolean fromBottomEdgeOrCenter) {
		return fillCellBounds(buf, regionViewID, row, column, fromBottomEdgeOrCenter);
	}

	public com.android.a.a.ae fillCellBounds(com.android.a.a.ae buf, int regionViewID, int row,
			int column, boolean fromBottomEdgeOrCenter) {
		// Cells outside the sheet limits leave the buffer unchanged.
		if (row < 0 || column < 0 || row > 0x000fffff || column > 0x00003fff) {
			return buf;
		}

		buf.d = getRowHeight(row);
		buf.c = getColumnWidth(column);
		buf.a = getColumnX(regionViewID, column, fromBottomEdgeOrCenter);
		buf.b = getRowY(regionViewID, row, fromBottomEdgeOrCenter);
		return buf;
	}

    private static boolean sharedFlag;
    private CellChange cellChange;
    private Handler handler;
    private float factor;
    private CellRange range;
    private boolean stateFlag;
    private SheetDrawView mediatorComponent;
    private Sheet editSheet;
    private int cornerOffsetX;
    private int cornerOffsetY;
    private int leftOffsetX;
    private int leftOffsetY;
    private int bottomOffsetX;
    private int bottomOffsetY;
    private int edgeOffsetX;
    private int edgeOffsetY;
    private int cornerSrcX;
    private int cornerSrcY;
    private int leftSrcX;
    private int leftSrcY;
    private int bottomSrcX;
    private int cornerScrollX;
    private int cornerScrollY;
    private int leftScrollX;
    private int leftScrollY;
    private int bottomScrollX;
    private int bottomScrollY;
    private int edgeScrollX;
    private int edgeScrollY;
    private int bottomSrcY;
    private int edgeSrcX;
    private int edgeSrcY;
    private boolean toggled = false;
    public Drawable primaryDrawable;
    public Drawable secondaryDrawable;
    private RowHeaderBean rowHeaderBean;
    private SelectionBox selectionBox;

    @Override
    public Object getPivotValue(int i, Object obj) {
        switch (i) {
            case 1:
                requestSheetFocus();
                return null;
            case 2:
                updateSheetTab((Sheet) obj);
                return null;
            case 3:
                exitEditMode();
                return null;
            case 4:
                onWindowFocus(((Boolean) obj).booleanValue());
                return null;
            case 5:
                clampScrollY(((Integer) obj).intValue());
                return null;
            case 7:
                // obj must be an Object[] of at least three items: row Integer, column Integer,
                // and any third value. A non-null third value turns the flag passed to
                // isCellVisible on.
                Object obj2[] = (Object[]) obj;
                boolean flag1 = false;
                boolean flag2 = (obj2[2] == null) ? flag1 : true;

                flag1 = isCellVisible(((Integer) obj2[0]).intValue(), ((Integer) obj2[1]).intValue(), flag2);

                return ((flag1) ? Boolean.TRUE : Boolean.FALSE);

            case 8:
                return ConstantPool.internInteger(getActiveColumn());
            case 9:
                return ConstantPool.internInteger(getActiveRegionViewID());
            case 10:
                return ConstantPool.internInteger(getActiveRow());
            case 11:
                return getActiveSheet();
            case 12:
                return ConstantPool.internInteger(getActiveSheetViewID());
            case 13:
                return getCellEditor();
            case 14:
                return ConstantPool.internInteger(getRowBoundary(((Integer) obj).intValue()));
            case 15:
                return ConstantPool.internInteger(getColumnBoundary(((Integer) obj).intValue()));
            case 16:
                return getChartMediator();
            case 17:
                return getEquUndoManger();
            case 18:
                getFreezeDivider().refresh();
                return null;
            case 19:
                getHSplitDivider().refresh();
                return null;
            case 20:
                return getIVChart();
            case 21:
                return getMediator();
            case 22:
                return getMediatorComponent();
            case 23:
                return getModel();
            case 24:
                return getPreSheetID();
            case 25:
                return getSelectBorder();
            case 26:
                return getSheetChart();
            case 27:
                return getSheetTabBar();
            case 29:
                return getTextUndoManger();
            case 30:
                return computeSplitRect(((Integer) obj).intValue());
            case 31:
                return ConstantPool.internInteger(getRegionSpan(((Integer) obj).intValue()));
            case 32:
                return ConstantPool.internInteger(getColumnSize(((Integer) obj).intValue()));
            case 33:
                return getZoom();
            case 34:
                clearUndoHistory();
                return null;
            case 35:
                initUndoRecorder((STWord) obj);
                return null;
            case 36:
                return showDialogAtSelection() ? Boolean.TRUE : Boolean.FALSE;
            case 37:
                return isRowRangeSelected() ? Boolean.TRUE : Boolean.FALSE;
            case 39:
                onActivated();
                return null;
            case 40:
                setActiveSheet((Integer) obj);
                return null;
            case 41:
                setChartDataArea((CellRange[]) obj);
                return null;
            case 42:
                Object obj1[] = (Object[]) obj;
                selectCellRange((CellRange) obj1[0], ((Boolean) obj1[1]).booleanValue());
                return null;
            case 43:
                requestGainFocus();
                return null;
            case 44:
                // The result of hasSelection is discarded; this code always returns null.
                hasSelection();
                return null;
            case 45:
                // A null obj restores the saved view state, and a Float sets that zoom.
                if (obj == null) {
                    restoreViewState();
                } else {
                    setZoom((Float) obj);
                }
                return null;
            case 46:
                return stopEditing() ? Boolean.TRUE : Boolean.FALSE;
            case 48:
                return computeFitZoom();
            case 49:
                detachUndoListener((STWord) obj);
                return null;
            case 50:
                return getBarSize(((Integer) obj).intValue());
            case 51:
                int aobj2[] = (int[]) obj;
                selectCell(aobj2[0], aobj2[1], aobj2[2]);
                return null;
            case 52:
                discardUndo();
                return null;
            case 53:
                cancelMediatorEdit();
                return null;
            case 54:
                int aobj3[] = (int[]) obj;
                // Expects int[4]; a fourth value of 0 passes true as the last argument.
                return getCellBounds(aobj3[0], aobj3[1], aobj3[2], aobj3[3] == 0);
            case 55:
                return getSelectSheetsID();
            case 56:
                return getRowHeaderWidth();
            case 57:
                return getColumnHeaderHeight();
            default:
                return null;
        }
    }

    /**
     * Outside RC mode only a to d are used. In RC mode f is passed before e.
     */
    public String formatCellText(int a, int b, int c, int d, int e, int f) {
        if (!EditUndoHelper.isRCMode()) {
            return CellTextUtil.formatCellRange(a, b, c, d);
        }
        return CellRefFormatter.toRangeRef(a, b, c, d, f, e);
    }

    /**
     * Looks up a defined name that covers exactly the given selection. Only a single span is
     * matched; with no name manager, no defined names, or several spans, the result is null. A
     * local name for the active sheet is returned at once with the name prefix. A global match is
     * remembered, and a later global match replaces it.
     */
    public String getRangeName(CellSpan[] cellSpans) {
        NamedRangeManager mng = NamedRangeManager.getManager(workbook);
        Vector<DocumentStore> namedList = null;
        String rangeName = null;
        if (mng != null)
            namedList = mng.getAllRanges();
        if (namedList != null && namedList.size() > 0 && cellSpans.length == 1) {
            for (int i = 0; i < namedList.size(); i++) {
                DocumentStore store = namedList.get(i);
                if (store.containsItem(activeSheet)) {
                    String strName = store.getItemName(workbook);
                    // A null or too-short name text ends the whole search with null, even if later
                    // names would match.
                    if (strName == null || strName.length() < 2)
                        return null;
                    // Drops the first character, then the loop below removes every '$'. For
                    // example "x$A$1" becomes "A1".
                    strName = strName.substring(1, strName.length());
                    // drop the '$' markers of absolute references
                    String strRangeNameRet = "";
                    while (strName.length() > 0) {
                        int index = strName.indexOf('$');
                        if (index == -1) {
                            strRangeNameRet = strRangeNameRet.concat(strName);
                            break;
                        }
                        strRangeNameRet = strRangeNameRet.concat(strName.substring(0, index));
                        strName = strName.substring(index + 1);

                    }
                    if (strRangeNameRet.length() > 0) {
                        Vector<String> selectVector2 = new Vector<String>();
                        int index2 = 0;
                        int index;
                        // Splits the text at each occurrence of the local decimal separator.
                        // Setting i2 to the length ends the loop after the last piece. A sheet
                        // prefix before '!' is cut off only when '!' is not the first character,
                        // so "S!A1" gives "A1".
                        for (int i2 = 0; i2 < strRangeNameRet.length(); i2++) {
                            index = strRangeNameRet.indexOf(CellFormatUtil.getLocalDecimalSeparator(), index2);
                            if (index == -1) {
                                index = strRangeNameRet.length();
                                i2 = index;
                            }
                            String tempStr = strRangeNameRet.substring(index2, index);
                            int index3 = tempStr.indexOf('!');
                            if (index3 > 0) {
                                tempStr = tempStr.substring(index3 + 1);
                            }
                            selectVector2.add(tempStr);
                            index2 = index + 1;
                        }
                        // The piece count must equal the span count, which is one here; otherwise
                        // the next defined name is tried.
                        if (cellSpans.length != selectVector2.size()) {
                            continue;
                        }
                        for (int i3 = cellSpans.length - 1; i3 >= 0; i3--) {
                            CellSpan span = cellSpans[i3];
                            String selectRange = formatRange(span.startRow, span.startCol, span.endRow, span.endCol);
                            for (int i1 = 0; i1 < selectVector2.size(); i1++) {
                                if (selectVector2.get(i1).equals(selectRange)) {
                                    selectVector2.removeElementAt(i1);
                                    break;
                                }
                            }
                            // True only when the last remaining piece was removed by a match,
                            // leaving the list empty at the first span.
                            if (i3 == selectVector2.size() && i3 == 0) {
                                if (store.isLocalName()) {
                                    int storeIndex = store.getCount();
                                    if (storeIndex == activeSheet.getSheetIndex())
                                        return this.selectRange.getNamePrefix().concat(store.getName());
                                } else {
                                    int activeSheetID = activeSheet.getSheetIndex();
                                    int storeIndex = store.indexOfItem(workbook);
                                    if (storeIndex == activeSheetID)
                                        rangeName = store.getName();
                                }
                            }

                        }
                    }
                }
            }
            return rangeName;
        }
        return null;
    }

    @Override
    public void onEvent() {

        selectRange.setSelectionShown(false);
        ControlObject o = getSsMainControl().getEditor();

        if (o instanceof SheetCellEditor)
            ((SheetCellEditor) o).getEditBox().stopEdit(this);

        editSheet = null;

        if (getSsMainControl().isSelected()) {

            getSsMainControl().setGridVisible(false);
        }
        stopCellEditing();
        updateSelectionState();
        // When the formula tracer flags the active cell, a status message naming that cell is
        // shown and editing is disabled.
        if (auditingListener != null && auditingListener.isFlaggedAt(activeSheet, activeRow, activeColumn)) {
            String str = formatRange(activeRow, activeColumn, activeRow, activeColumn);


            getSsMainControl().setStatusMessage(activeSheet, "\u5c31\u7eea            \u5faa\u73af\u5f15\u7528" + str);

            getSsMainControl().setEditable(false);
        }

        MainApp.getInstance().getMainControl().formulaBar.cancelButtonClick();
        if (getSsMainControl().isLocked())
            getSsMainControl().setFlags(false, false);
        postInvalidate();
        MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setCaretVisible(false);
        MainApp.getInstance().getMainControl().formulaBar.formulaSelect(0L, 0L);
        // The error check uses the cursor cell as it stands after editing has stopped.
        int row = cellCursor.getActiveRow();
        int col = cellCursor.getActiveColumn();
        notifyErrorCheck(row, col);
    }


    public void changeBookView(int n) {
        workbook.changeBookViewID(n + 1, n);
        this.activeSheetIndex = n;
        tabBar.selectSheet(n);
    }

    /**
     * Clears the cached globalRect before laying out the sheet again.
     */
    public void onSizeChanged(int i, int j) {

        globalRect = null;
        chartHost.layoutSheet();

        if (MainApp.getInstance().isSignView()) {
            MainApp.getInstance().getIsfKit().refresh2(true);
        }
    }


    public void invalidateRect(int a, int b, int c, int d) {
        postInvalidate(a, b, c, d);
    }

    public void onModelChanged(int a, int b, int c, int d, int e, byte f) {
        this.postInvalidate();
    }

    /**
     * Holds the view lock so pane rectangles, offsets and the back bitmap are not replaced
     * mid-draw. Each pane is clipped to its screen rectangle and filled with the background. It is
     * then shifted so the bitmap region lines up with the scroll, and clipped to the pane size
     * before the bitmap is drawn.
     */
    public void drawOverlays(Canvas canvas) {
        synchronized (this) {
            if (hasFrozenLeft) {
                canvas.save();
                canvas.clipRect(frozenTopLeftRect);
                backgroundDrawable.draw(canvas);
                // The shift is the pane's left minus (scroll minus offset). For example, left 40,
                // scroll 100 and offset 30 give 40 - 70 = -30.
                canvas.translate(frozenTopLeftRect.left - (cornerScrollX - cornerOffsetX), frozenTopLeftRect.top - (cornerScrollY - cornerOffsetY));
                canvas.clipRect(0, 0, mTempRect5.width(), mTempRect5.height());
                drawWrappedBitmap(canvas, backBitmap, mTempRect5, cornerSrcX, cornerSrcY);
                canvas.restore();
            }
            if (hasFrozenTop) {
                canvas.save();
                canvas.clipRect(frozenLeftRect);
                backgroundDrawable.draw(canvas);
                canvas.translate(frozenLeftRect.left - (leftScrollX - leftOffsetX), frozenLeftRect.top - (leftScrollY - leftOffsetY));
                canvas.clipRect(0, 0, leftPaneClip.width(), leftPaneClip.height());
                drawWrappedBitmap(canvas, backBitmap, leftPaneClip, leftSrcX, leftSrcY);
                canvas.restore();
            }
            if (hasBottomPane) {
                canvas.save();
                canvas.clipRect(bottomLeftBounds);
                backgroundDrawable.draw(canvas);
                canvas.translate(bottomLeftBounds.left - (bottomScrollX - bottomOffsetX), bottomLeftBounds.top - (bottomScrollY - bottomOffsetY));
                canvas.clipRect(0, 0, bottomLeftRect.width(), bottomLeftRect.height());
                drawWrappedBitmap(canvas, backBitmap, bottomLeftRect, bottomSrcX, bottomSrcY);
                canvas.restore();
            }
            if (bottomEdgeVisible) {
                canvas.save();
                canvas.clipRect(bottomEdgeRect);
                backgroundDrawable.draw(canvas);
                canvas.translate(bottomEdgeRect.left - (edgeScrollX - edgeOffsetX), bottomEdgeRect.top - (edgeScrollY - edgeOffsetY));
                canvas.clipRect(0, 0, bottomRightRect.width(), bottomRightRect.height());
                drawWrappedBitmap(canvas, backBitmap, bottomRightRect, edgeSrcX, edgeSrcY);
                canvas.restore();
            }
        }
    }


    /**
     * When flag is set and the mediator's view is selected, the mediator selection is reset and
     * focus is taken before the cursor moves.
     */
    public void setSelectedRange(CellRange cellrange, boolean flag) {
        if (flag && mediator != null && mediator.getView().isSelected()) {
            mediator.resetSelection();
            requestGainFocus();
        }
        cellCursor.select(cellrange, true);
    }

    public void updateSheetTab(Sheet spreadSheet) {
        // The tab bar is updated only for container type 0.
        if (containerType == 0) {
            tabBar.updateSheet(spreadSheet);
        }
    }

    @Override
    public void onRangeChanged(SheetChangeEvent livesheetchangeevent) {
        AnchorTool.setAnchorState(false, null, null, false);
        boolean isSelected = getSsMainControl().isSelected();
        switch (livesheetchangeevent.getRow()) {
            case 0: // '\0'
                // The zoom is read before activeSheet changes, so the check further down can
                // detect a zoom difference on the new sheet.
                float zoom = activeSheet.getZoom(activeSheetIndex);
                WorkBook wb = (WorkBook) workbook;
                int i = wb.getBookViewModel(this.activeSheetIndex).getSheetIndex();
                emo.book.model.SheetView sheet = workbook.getSheet(i);
                if (!isSelected) {
                    selectRange.reset();
                }
                SystemState.sheetViewState = activeSheet.getViewState();
                // The same sheet is still shown, so only borders, charts, layout and outline are
                // refreshed.
                if (activeSheet == sheet) {
                    updateSelectionBorders();
                    if (isSelected) {
                        selectRange.refresh();
                    }
                    updateSheetChart();
                    refreshLayout();
                    OutlineSupport.update(this);
                    release();
                } else {
                    // Cell or chart editing is stopped while activeSheet still refers to the old
                    // sheet.
                    if (!isSelected) {
                        stopEditing();
                    } else {
                        // choice: the chart editing view is borderDrawer, the SheetDrawView this view
                        // creates (mediatorComponent holds its slot after mediator in the pieces' field
                        // lists, with its type, and nothing assigns mediatorComponent).
                        if (chartView != null && chartView.getApplicatinChart() != null)
                            chartView.getApplicatinChart().stopEdit(borderDrawer);

                        if (borderDrawer != null && borderDrawer.isChartEditing())
                            borderDrawer.stopChartEdit();
                    }
                    activeSheet = sheet;

                    SystemState.sheetViewState = sheet.getViewState();

                    resetCaches(true, 1, 1);
                    if (!isSelected) {
                        // Updated only when nothing is selected. While a selection is active, it
                        // keeps the id used by the edit-view check at the end.
                        activeSheetIndex2 = activeSheet.getSheetIndex();
                    }
                    if (selectionBox != null) {
                        selectionBox.reset();
                    }
                    if (zoom != activeSheet.getZoom(activeSheetIndex)) {
                        if (colHeader != null) {
                            colHeader.reset();
                        }
                        setShapeZoom(activeSheet.getZoom(activeSheetIndex));
                    }
                    if (mediator != null) {
                        mediator.registerModel(activeSheet.getShapeManager());
                    }
                    updateSelectionBorders();

                    if (isSelected) {
                        selectRange.refresh();
                    }
                    if (hSplitDivider != null) {
                        hSplitDivider.setActiveSheet(this.activeSheet);
                    }
                    if (vSplitDivider != null) {
                        vSplitDivider.setActiveSheet(this.activeSheet);
                    }
                    if (auditingListener != null) {
                        auditingListener.setViewId(activeSheet);
                    }
                    resetRegionView();
                    // The selected flag is false during the chart and layout updates. Afterwards
                    // it is set to the value isDirty returned before them.
                    boolean flag1 = getSsMainControl().isDirty();
                    getSsMainControl().setSelected(false);
                    updateSheetChart();
                    requestLayout();
                    chartHost.layoutSheet();
                    refreshLayout();
                    showPasteHint(true);
                    release();
                    getSsMainControl().setSelected(flag1);
                    DataValidator.checkActiveCell(this);
                    emo.ss.model.pivot2.SelectionListener.selectCell(this, sheet.getActiveRow(activeSheetIndex), sheet.getActiveColumn(activeSheetIndex));
                    OutlineSupport.update(this);
                    // Bitmaps are rebuilt and pending offsets zeroed under the view lock. This
                    // keeps a queued refresh from applying the previous sheet's scroll.
                    synchronized (this) {
                        rebuildBitmaps();
                        redrawAsync(true);
                        resetScrollState();
                        pendingScrollX = 0;
                        pendingScrollY = 0;
                        mPendingColumn = 0;
                        pendingRow = 0;
                    }
                    stopScroll();
                }
                break;
            case 2: // '\002'
                if (!isSelected) {
                    stopEditing();
                }
                return;
            default:
                return;
            case 9:
                if (!isSelected) {
                    stopEditing();
                }
                int[] selectSheets = workbook.getSelectSheetsIndex();
                int activeSheetViewID = livesheetchangeevent.getColumn();
                // An event column of -1 means the workbook's active view id is used.
                if (activeSheetViewID == -1) {
                    activeSheetViewID = workbook.getActiveViewID();
                }
                int activeSheetViewID2 = getActiveSheetViewID();
                setSelectSheets(selectSheets);
                if (activeSheetViewID == activeSheetViewID2) {
                    // selectSheets must hold at least one index, or this throws
                    // ArrayIndexOutOfBoundsException.
                    tabBar.getSheetsModel().selectSheet(selectSheets[0]);
                } else {
                    tabBar.getSheetsModel().selectSheet(selectSheets[0]);
                }
                updateSheetChart();
                break;
        }
        // The edit view is hidden, along with its caret, when it belongs to this book view index
        // but activeSheetIndex2 no longer matches the active sheet id.
        if (showDialogAtSelection()) {
            View view = getSsMainControl().getView();
            if (view != null) {
                boolean flag2 = getSsMainControl().getEditSheetIndex() == activeSheetIndex;
                if (activeSheetIndex2 != activeSheet.getSheetIndex() && flag2) {
                    view.setVisibility(INVISIBLE);
                    if (view instanceof STWord) {
                        EditorControl editorcontrol = ((STWord) view).getCaret();
                        if (editorcontrol.isCaretVisible())
                            editorcontrol.setCaretVisible(false);
                    }
                } else {
                    // Visibility 0 is View.VISIBLE. A view that is already hidden stays hidden
                    // unless it belongs to this book view index.
                    if ((view.getVisibility() != 0) && (!flag2))
                        return;
                    view.setVisibility(0);
                    if (!(view instanceof STWord))
                        return;
                    EditorControl editorcontrol1 = ((STWord) view).getCaret();
                    if (!editorcontrol1.isCaretVisible())
                        editorcontrol1.setCaretVisible(true);
                }
            }
        } else
            clearEditState();
    }

    private SheetProvider sheetProvider;

    private BaseTableView boundSheet;

    protected ExplainView outLineView;

    private boolean started = false;

    private int containerID = -1;

    @Override
    public void onTableChanged(DataEvent event) {
        // 根据事件的状态进行控件的调整和修改
        int sheetIdx = activeSheet.getSheetIndex();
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

        ConditionalFormatter.clearCaches();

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
            event.clearSheetFlags(sheetIndex, 2097152L);
            borderDrawer.stopChartEdit();
            borderDrawer.stopEdit();
            int[] selectSheetsIndex = workbook.getSelectSheetsIndex(activeSheetIndex);
            tabBar.selectSheetsWithActive(selectSheetsIndex, workbook.getSheetIndex(workbook.getViewSheet(activeSheetIndex)));
            setVisibleSheet(workbook.getSheet().getSheetIndex());
            requestLayout();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
                stopScroll();
            }
        }

        boolean isProtectTable = ((AutoShapeManager) activeSheet.getAutoShapeManager()).isTableProtected();
        boolean isTableAction = false;
        if ((type & 0x400000L) != 0L) {
            event.clearSheetFlags(sheetIndex, 4194304L);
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
                event.clearSheetFlags(sheetIndex, 64L);
                event.clearSheetFlags(sheetIndex, 128L);
                event.clearSheetFlags(sheetIndex, 256L);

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
                cellCursor.refreshRange();
                event.clearSheetFlags(sheetIndex, 512L);
                event.clearSheetFlags(sheetIndex, 1024L);
                event.clearSheetFlags(sheetIndex, 2048L);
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
                event.clearSheetFlags(sheetIndex, 16777216L);
            }

            //如果表格冻结了，需要滚动到有单元格的位置
            boolean cellPos = false;
            int splitFreezeType = activeSheet.getPaneFlags(activeSheetIndex);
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
                    Vector<CellRange> range = sheetModel.getChildRefs(sheetModel.getState());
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

            CellRange []selRanges =  sheetModel.getRowRefs();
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
                event.clearSheetFlags(sheetIndex, 16L);
            } else {
                resetCaches(false, 1, 1);
                event.clearSheetFlags(sheetIndex, 32L);
            }
            scrollToSplit(false);
            cellCursor.refreshRange();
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
                event.clearSheetFlags(sheetIndex, 4L);
            }
            if ((type & 8L) != 0) {
                resetCaches(false, 1, 1);
                event.clearSheetFlags(sheetIndex, 8L);
            }

            scrollToSplit(false);
            cellCursor.refreshRange();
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
                event.clearSheetFlags(sheetIndex, 16384L);
            } else {
                event.clearSheetFlags(sheetIndex, 32768L);
            }
            cellCursor.refreshRange();
            processEditorState();//修改编辑框位置
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        // These three editor cases are exclusive; 0x2000 wins over the others.
        if ((type & 0x2000L) != 0) {
            event.clearSheetFlags(sheetIndex, 8192L);
            attachEditor();
            processEditorState();
        } else if (((type & 0x1000L) != 0) || ((type & 0x20000000000L) != 0)) {
            if ((type & 0x1000L) != 0) {
                event.clearSheetFlags(sheetIndex, 4096L);
            } else {
                event.clearSheetFlags(sheetIndex, 2199023255552L);
            }
            if (!isTableAction && !mHeaderVisible) {
                mHeaderVisible = true;
            }
            attachEditor();
            processEditorState();
        } else if ((type & 0x40000000L) != 0) {
            event.clearSheetFlags(sheetIndex, 1073741824L);
            // Scrolling stops here only if the split/freeze type has one of its low two bits set.
            if (!isTableAction && !mHeaderVisible && (getSplitFreezeType() & 3) != 0) {
                mHeaderVisible = true;
                stopScroll();
            }
        }

        if ((type & 0x4000000L) != 0) {
            event.clearSheetFlags(sheetIndex, 67108864L);
            cellCursor.refreshRange();
            selectRange.refreshSelection();
            chartHost.layoutSheet();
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
                event.clearSheetFlags(sheetIndex, 8388608L);
            } else if ((type & 0x8000000L) != 0) {
                event.clearSheetFlags(sheetIndex, 134217728L);
            } else {
                event.clearSheetFlags(sheetIndex, 268435456L);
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
            chartHost.layoutSheet();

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
            event.clearSheetFlags(sheetIndex, 536870912L);
            BaseTableView sheet = workbook.getSheet(event.getSheetID());
            if (!sheet.isChartSheet()) {// 如果是工作表
                PageBreakHelper.forSheet((emo.book.model.SheetView) sheet).updateBreaks(activeSheetIndex); // choice: get/update read as forSheet/updateBreaks
            }
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 1L) != 0) {
            resetCaches(true, -1, 0);
            event.clearSheetFlags(sheetIndex, 2147483648L);
            RowHeaderBean rowlabel = rowHeader2;
            if (rowlabel != null) {
                rowlabel.refresh();
            }
            ColumnHeader collabel = colHeader;
            if (collabel != null) {
                collabel.refresh();
            }
            this.scrollToSplit(false);
            cellCursor.refreshRange();
            selectRange.refreshSelection();
            OutlineBar.refreshAll();
            chartHost.layoutSheet();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        long formatChanged = type & 0x80000000L;
        // A format change applies only when the event's view is the active one.
        if (formatChanged != 0 && viewID == this.activeSheetIndex) {
            resetCaches(true, 1, 1);
            this.borderDrawer.reset();
            event.clearSheetFlags(sheetIndex, 2147483648L);
            RowHeaderBean rowlabel = rowHeader2;
            if (rowlabel != null) {
                rowlabel.refresh();
            }
            ColumnHeader collabel = colHeader;
            if (collabel != null) {
                collabel.refresh();
            }

            this.scrollToSplit(false);
            cellCursor.refreshRange();
            selectRange.refreshSelection();
            OutlineBar.refreshAll();
            chartHost.layoutSheet();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x100000000L) != 0) {
            event.clearSheetFlags(sheetIndex, 4294967296L);
            refreshState();
        }

        if ((type & 0x200000000L) != 0) {
            event.clearSheetFlags(sheetIndex, 8589934592L);
            commitEditorRegion();
        }

        boolean chartChanged = (type & 0x400000000L) != 0;
        if (chartChanged) {
            event.clearSheetFlags(sheetIndex, 17179869184L);
            applyCellEdit();
        }

        if ((type & 0x800000000L) != 0) {
            event.clearSheetFlags(sheetIndex, 34359738368L);
            attachEditor();
        }

        if ((type & 0x1000000000L) != 0) {
            event.clearSheetFlags(sheetIndex, 68719476736L);
            detachEditor();
        }

        if ((type & 0x40000L) != 0) {
            syncEditor();
            if (findFocus() != this) {
                requestSheetFocus();
            }
            event.clearSheetFlags(sheetIndex, 262144L);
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
            event.clearSheetFlags(sheetIndex, 1048576L);
            int[] selectSheetsIndex = workbook.getSelectSheetsIndex(activeSheetIndex);
            tabBar.selectSheetsWithActive(selectSheetsIndex, workbook.getSheetIndex(workbook.getViewSheet(activeSheetIndex)));
            setVisibleSheet(workbook.getSheet().getSheetIndex());
        }

        // A structure change is handled twice: once before the other flags, with a relayout, and
        // again here after them, which also refreshes charts.
        if (structureChanged != 0) {
            event.clearSheetFlags(sheetIndex, 2097152L);
            borderDrawer.stopChartEdit();
            borderDrawer.stopEdit();
            int[] selectSheetsIndex = workbook.getSelectSheetsIndex(activeSheetIndex);
            tabBar.selectSheetsWithActive(selectSheetsIndex, workbook.getSheetIndex(workbook.getViewSheet(activeSheetIndex)));
            setVisibleSheet(workbook.getSheet().getSheetIndex());
            chartHost.layoutSheet();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x10000000000L) != 0) {
            resetCaches(false, 0, 1);
            event.clearSheetFlags(sheetIndex, 1099511627776L);
            chartHost.layoutSheet();
            if (getMediator().getView().isEditing()) {
                getMediator().getView().resetEditorBounds();
            }
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x20000L) != 0) {
            event.clearSheetFlags(sheetIndex, 131072L);
            this.borderDrawer.setChanged(true);
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x8000000000L) != 0) {
            event.clearSheetFlags(sheetIndex, 549755813888L);
        }

        if ((type & 0x80000L) != 0) {
            event.clearSheetFlags(sheetIndex, 524288L);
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
            event.clearSheetFlags(sheetIndex, 4398046511104L);
            chartHost.layoutSheet();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 2L) != 0) {
            event.clearSheetFlags(sheetIndex, 2L);
            this.processEditorState();
            CellRange[] selRanges = sheetModel.getRowRefs();
            if (!getSsMainControl().isLocked()) {
                selectRange.setRanges(selRanges);
            }
            selectRange.refreshSelection();
            if (!mHeaderVisible) {
                mHeaderVisible = true;
            }
        }

        if ((type & 0x100000000000L) != 0) {
            event.clearSheetFlags(sheetIndex, 17592186044416L);
            CellRange[] selRanges = sheetModel.getRowRefs();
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
            // Both runnables are removed before fullRefreshTask is posted again, so only one refresh
            // is pending however many events arrive.
            mHeaderVisible = false;
            removeCallbacks(refreshTask);
            removeCallbacks(fullRefreshTask);
            post(fullRefreshTask);
        }

        //更新该event的状态
        event.clearSheetFlags(sheetIndex, type);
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
        if (document == null) {
            document = new UndoEditManager(MemoryManager.get(0));
        } else {
            document.discardAllEdits();
        }
        UndoManager manager = textControl.getUndoManager();
        if (manager != null) {
            // The text control's current undo manager is detached from its document before this
            // one is installed.
            textControl.getDocument().removeUndoListener(manager);
        }
        textControl.installUndoManager(document);
    }
    static final int MESSAGE_HYPERLINK = 1;
    static final int MESSAGE_SCROLL = 2;
    static final int MESSAGE_UPDATE = 12345;
    private RenderHelper renderHelper;
    private Handler dialogHandler;
    private float scaleFactor;
    private int statusFlags;
    private int[] columnCache;
    private int cachedRow;
    private int cachedColumn;
    private AutoShapeManager autoShapeManager;
    private CellAttribute currentCell;
    private Sheet referenceSheet;
    protected ValidationPanel validationPanel;
    protected boolean suspended = false;

    @Override
    public void onSelectionChanged(SelectionEvent event) {
        if (this.activeSheet.isLocked()) {
            MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            return;
        }
        // A protected sheet ignores selection changes unless protection option bit 2 is set.
        if (this.activeSheet.isProtected() && (this.activeSheet.getProtectionOptions() & 2) == 0) {
            return;
        }
        if (((AndroidSheetDataBridge) this.activeSheet.getDataBridge()).isBusy()) {
            return;
        }
        // -17, -5 and -9 are the two's complements ~16, ~4 and ~8, matching the bits tested just
        // before.
        if (!hasFlag(8) && hasFlag(16)) {
            setInputFlag(-17);
        }
        if (!hasFlag(4)) {
            this.cellCursor.resetAnchor();
        }
        setInputFlag(-5);
        setInputFlag(-9);

        int mode = event.getMode();
        // [0..3]: previous selection rectangle (x, y, width, height), [4..7]: new one
        int[] coords = event.getRangeCoords();
        int activeRow = this.cellCursor.getActiveRow();
        int activeColumn = this.cellCursor.getActiveColumn();
        int lastRow = this.activeSheet.getLastRow();
        int lastColumn = this.activeSheet.getLastColumn();
        int[] selectedSheets = this.tabBar.getSheetsModel().getSelectedSheets();
        Vector ranges = event.getRanges();
        // Mode bits handled below: 2 updates ranges, 1 updates the active cell, 4 re-stores the
        // selection, and 8 refreshes dependent views. With bit 8 set and bit 2 clear, the method
        // returns before the partial repaint.
        int rangeChanged = mode & 2;

        if (rangeChanged != 0) {
            if (this.cellEditorState != null && !getSsMainControl().isViewOnly()) {
                this.cellEditorState.updateFocus(this.cellCursor.isWholeSheetSelected());
            }

            this.activeSheet.setActiveCell(this.activeSheetIndex, activeRow, activeColumn);
            CellRange[] cellRanges = this.cellCursor.getRanges();
            if (cellRanges.length <= 0) {
                return;
            }

            this.activeSheet.setSelection(ranges, this.activeSheetIndex, false);

            if (selectedSheets.length != 1 && !getSsMainControl().isViewOnly()) {
                for (int index = selectedSheets.length - 1; index >= 0; index--) {
                    Sheet sheet = this.workbook.getSheet(selectedSheets[index]);
                    if (sheet != this.activeSheet) {
                        sheet.setActiveCell(this.activeSheetIndex, activeRow, activeColumn);
                        // Each other selected sheet gets its own deep copy, because the ranges are
                        // grown in place to cover that sheet's merges. Growing the shared vector
                        // would change the active sheet's selection too.
                        Vector sheetRanges = (Vector) app.doors.CellRangeUtils.deepCopy(ranges);
                        Vector<CellRange> mergedRanges = sheet.getMergedRanges();
                        // grow each range so that it covers the merged areas it touches on this sheet
                        if (mergedRanges != null) {
                            for (CellRange range : (Vector<CellRange>) sheetRanges) {
                                for (CellRange merged : mergedRanges) {
                                    if (merged.intersects(range)) {
                                        CellRange union = merged.union(range);
                                        range.set(union.getStartRow(), union.getStartColumn(), union.getEndRow(),
                                                union.getEndColumn());
                                    }
                                }
                            }
                        }
                        sheet.setSelection(sheetRanges, this.activeSheetIndex, false);
                    }
                }
            }

            if ((hasMode(256) || (mode & 8) == 0) && MainApp.getInstance().getMainControl().formulaBar != null
                    && !getSsMainControl().isViewOnly()) {
                CellRange lastRange = cellRanges[cellRanges.length - 1];
                int rowCount = lastRange.getRowCount();
                int columnCount = lastRange.getColumnCount();
                if (rowCount == 1 && columnCount == 1 || FormulaUtil.isMergedRange(this.activeSheet, lastRange)) {
                    MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
                    MainApp.getInstance().getMainControl().formulaBar.getExtend();
                } else {
                    // 1: every row of the sheet is selected, 2: every column of the sheet is selected
                    int fullFlags = (columnCount == 16384 ? 2 : 0) | (rowCount == 1048576 ? 1 : 0);
                    String rowSuffix = String.valueOf('R');
                    String address;
                    switch (fullFlags) {
                    case 0:
                    case 3: {
                        StringBuilder sb = new StringBuilder();
                        sb.append(rowCount);
                        sb.append(rowSuffix);
                        sb.append(" x ");
                        sb.append(columnCount);
                        sb.append("C");
                        address = sb.toString();
                        break;
                    }
                    case 1: {
                        StringBuilder sb = new StringBuilder();
                        sb.append(columnCount);
                        sb.append("C");
                        address = sb.toString();
                        break;
                    }
                    case 2: {
                        StringBuilder sb = new StringBuilder();
                        sb.append(rowCount);
                        sb.append(rowSuffix);
                        address = sb.toString();
                        break;
                    }
                    default:
                        address = "";
                    }
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(address);
                }
            }

            // By Java precedence this reads (active table and edit mode not 0) or a pending
            // action.
            if (MainApp.getInstance().getActiveTable() == this && getSsMainControl().getScale() != 0
                    || getSsMainControl().getPendingAction() != -1) {
                getSsMainControl().applySelection(ranges, this.activeSheet);
            }

            if (MainApp.getInstance().getMainControl().getSsMainControl().isReferenceMode()) {
                updateHorizontalSplit();
                updateVerticalSplit();
            } else {
                DataValidator.checkActiveCell(this); // choice: a new selection checks the active cell, as the other selection paths here do
            }
        }

        if ((mode & 1) != 0) {
            this.activeSheet.setActiveCell(this.activeSheetIndex, activeRow, activeColumn);
            notifyErrorCheck(activeRow, activeColumn);

            if (selectedSheets.length != 1 && !getSsMainControl().isViewOnly()) {
                for (int index = selectedSheets.length - 1; index >= 0; index--) {
                    Sheet sheet = this.workbook.getSheet(selectedSheets[index]);
                    if (sheet != this.activeSheet) {
                        sheet.setActiveCell(this.activeSheetIndex, activeRow, activeColumn);
                    }
                }
            }

            this.updateSelectionState();
            if (!getSsMainControl().isViewOnly() && MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }

            DataValidator.checkActiveCell(this);
            SelectionGesture listView = this.listView;
            if (listView != null) {
                listView.invalidateSelections(coords);
            }
        }

        if ((mode & 4) != 0) {
            this.activeSheet.setSelection(ranges, this.activeSheetIndex, false);
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }
        }

        if ((8 & mode) != 0) {
            if (!isEditing()) {
                updateSelectionState();
            }

            if (MainApp.getInstance().getMainControl().formulaBar != null && !getSsMainControl().isViewOnly()
                    && !hasMode(256)) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }

            SelectionGesture listView = this.listView;
            if (listView != null) {
                listView.invalidateSelections(coords);
            }

            FormulaUtil.refreshSelection(this.activeSheet);
            this.chartLayer.onEvent("CELL_SELECTION", this.cellCursor.getRanges());

            int newX = coords[4];
            int newY = coords[5];
            int newWidth = coords[6];
            int newHeight = coords[7];
            int oldX = coords[0];
            int oldY = coords[1];
            int oldWidth = coords[2];
            int oldHeight = coords[3];
            // A change of x counts only when the new x is not -1; any change of y, width or height
            // marks the sheet with state 128.
            if (newX != oldX && newX != -1 || newY != oldY || newWidth != oldWidth || newHeight != oldHeight) {
                this.activeSheet.markChanged(128);
            }

            if (rangeChanged == 0) {
                return;
            }
        }

        syncSelection();
        // A full repaint replaces the partial one when status bit 1 is set, or when formulas are
        // shown and the active or last cell holds a formula.
        if (!getSsMainControl().isReferenceMode() && coords != null && coords.length > 0) {
            if ((this.statusFlags & 1) != 0) {
                repaintAll();
                return;
            }

            if (this.activeSheet.isShowFormulas()
                    && (this.activeSheet.getCellValue(activeRow, activeColumn) instanceof Formula
                    || this.activeSheet.getCellValue(lastRow, lastColumn) instanceof Formula)) {
                repaintAll();
                return;
            }

            // repaint only the area between the old and the new selection, with a 15 pixel margin
            int newLeft = coords[4];
            int newX = newLeft - (newLeft < getSplitX() ? getSplitOffsetX() : getOffsetX());
            if (newX != -1) {
                int regionId = getActiveRegionViewID();
                int newTop = coords[5];
                int newY = newTop - (newTop < getSplitY() ? getSplitOffsetY() : getOffsetY());
                int newWidth = coords[6];
                int newHeight = coords[7];
                int oldLeft = coords[0];
                int oldX = oldLeft - (oldLeft < getSplitX() ? getSplitOffsetX() : getOffsetX());
                int width;
                int height;
                if (oldX != -1) {
                    int oldTop = coords[1];
                    int oldY = oldTop - (oldTop < getSplitY() ? getSplitOffsetY() : getOffsetY());
                    int oldWidth = coords[2];
                    int oldHeight = coords[3];
                    if (CellTextUtil.intersectsRect(oldY, oldX, oldHeight, oldWidth, newY, newX, newHeight,
                            newWidth)) {
                        if (oldX == newX && oldWidth == newWidth) {
                            if (oldY != newY) {
                                // The two rectangles share a bottom edge, so only the band between
                                // their tops is repainted. For example, old y=100 h=40 and new
                                // y=80 h=60 give top 80 and diff 20, which repaints y=65 with
                                // height 50.
                                if (oldY + oldHeight == newY + newHeight) {
                                    int top = newY >= oldY ? oldY : newY;
                                    int diff = Math.abs(newHeight - oldHeight);
                                    newX -= 15;
                                    newY = top - 15;
                                    width = newWidth + 30;
                                    height = diff + 30;
                                } else {
                                    int[] union = CellTextUtil.unionRect(oldX, oldY, oldWidth, oldHeight, newX, newY,
                                            newWidth, newHeight);
                                    newX = union[0] - 15;
                                    newY = union[1] - 15;
                                    width = union[2] + 30;
                                    height = union[3] + 30;
                                }
                            } else {
                                // The two rectangles share a top edge, so only the band between
                                // their bottoms is repainted. For example, old y=100 h=40 and new
                                // h=60 give bottom 140, which repaints y=125 with height 50.
                                int bottom = newHeight > oldHeight ? oldY + oldHeight : newY + newHeight;
                                int diff = Math.abs(newHeight - oldHeight);
                                if (diff != 0) {
                                    // When the old rectangle starts at y=0, a 30-pixel strip along
                                    // the top edge is also repainted.
                                    if (oldY == 0) {
                                        formatCellText(regionId, newX - 15, 0, newWidth + 30, 30, (byte) 0);
                                    }
                                    newX -= 15;
                                    newY = bottom - 15;
                                    width = newWidth + 30;
                                    height = diff + 30;
                                } else {
                                    newY -= 15;
                                    width = newWidth + 30;
                                    height = newHeight + 30;
                                    newX -= 15;
                                }
                            }
                        } else if (oldY == newY && oldHeight == newHeight) {
                            if (oldX == newX) {
                                if (oldX == 0) {
                                    formatCellText(regionId, 0, newY - 15, 31, newHeight + 30, (byte) 0);
                                }
                                // The two rectangles share their left edge and height, so only the
                                // strip between their right edges is repainted.
                                int right = newWidth > oldWidth ? oldX + oldWidth : newX + newWidth;
                                int diff = Math.abs(newWidth - oldWidth);
                                newX = right - 15;
                                newY -= 15;
                                width = diff + 30;
                                height = newHeight + 30;
                            } else if (oldX + oldWidth != newX + newWidth) {
                                int[] union = CellTextUtil.unionRect(oldX, oldY, oldWidth, oldHeight, newX, newY,
                                        newWidth, newHeight);
                                newX = union[0] - 15;
                                newY = union[1] - 15;
                                width = union[2] + 30;
                                height = union[3] + 30;
                            } else {
                                int left = newX < oldX ? newX : oldX;
                                int diff = Math.abs(newWidth - oldWidth);
                                newX = left - 15;
                                newY -= 15;
                                width = diff + 30;
                                height = newHeight + 30;
                            }
                        } else if (!CellTextUtil.containsRect(oldX, oldY, oldWidth, oldHeight, newX, newY, newWidth,
                                newHeight)) {
                            if (CellTextUtil.containsRect(newX, newY, newWidth, newHeight, oldX, oldY, oldWidth,
                                    oldHeight)) {
                                newX = oldX - 15;
                                newY = oldY - 15;
                                width = oldWidth + 30;
                                height = oldHeight + 30;
                            } else {
                                int[] union = CellTextUtil.unionRect(oldX, oldY, oldWidth, oldHeight, newX, newY,
                                        newWidth, newHeight);
                                newX = union[0] - 15;
                                newY = union[1] - 15;
                                width = union[2] + 30;
                                height = union[3] + 30;
                            }
                        } else {
                            newX -= 15;
                            width = newWidth + 30;
                            height = newHeight + 30;
                            newY -= 15;
                        }
                    } else if (oldX == newX && oldWidth == newWidth) {
                        oldWidth += 30;
                        oldHeight += 30;
                        formatCellText(regionId, oldX - 15, oldY - 15, oldWidth, oldHeight, (byte) 3);
                        newX -= 15;
                        newY -= 15;
                        width = newWidth + 30;
                        height = newHeight + 30;
                    } else {
                        oldHeight += 30;
                        formatCellText(regionId, oldX - 15, oldY - 15, oldWidth + 30, oldHeight, (byte) 3);
                        newX -= 15;
                        newY -= 15;
                        width = newWidth + 30;
                        height = newHeight + 30;
                    }
                } else {
                    newX -= 15;
                    newY -= 15;
                    width = newWidth + 30;
                    height = newHeight + 30;
                }
                formatCellText(regionId, newX, newY, width, height, (byte) 3);
            } else {
                int oldLeft = coords[0];
                int oldX = oldLeft - (oldLeft < getSplitX() ? getSplitOffsetX() : getOffsetX());
                if (oldX != -1) {
                    int regionId = getActiveRegionViewID();
                    int oldTop = coords[1];
                    int oldY = oldTop - (oldTop < getSplitY() ? getSplitOffsetY() : getOffsetY());
                    int oldWidth = coords[2];
                    int oldHeight = coords[3];
                    if (this.cellCursor.isWholeSheetSelected()) {
                        this.getCorner().refreshBounds();
                    }
                    formatCellText(regionId, oldX - 15, oldY - 15, oldWidth + 30, oldHeight + 30, (byte) 3);
                }
            }
        }
    }

    public void setRangeListener(SelectRangeListener listener) {
        this.selectRange.addRangeListener(listener);
    }

    @Override
    public void onIndexChanged(Object source, int mode) {
        if (source == null)
            return;

        if (this == source) {
            boolean selected;
            if (this.containerType == 0) {
                setSelectSheets(tabBar.getOldSelect());
                int sheetIndex = this.workbook.getSheetIndex(this.activeSheetIndex2);
                tabBar.setVisibleSheet(sheetIndex);
                selected = tabBar.onTabSelected(sheetIndex, false, true, false);
                this.activeSheet = this.workbook.getSheet(this.activeSheetIndex2);
                tabBar.refreshSheetState();
            } else {
                selected = true;
            }

            if (selected && mode == 0) {
                activate();
            } else if (mode == 1) {
                deactivate();
            }
        } else if (this.containerType == 0) {
            setSelectSheets(tabBar.getOldSelect());
            int sheetIndex = this.workbook.getSheetIndex(this.activeSheetIndex2);
            tabBar.setVisibleSheet(sheetIndex);
            tabBar.onTabSelected(sheetIndex, false, false, false);
            this.activeSheet = this.workbook.getSheet(this.activeSheetIndex2);
            tabBar.refreshSheetState();
        }

        this.formulaSelectSheets = null;
        this.getSelectRange().clear();
    }

    /**
     * The lock is held for the whole runnable. Because it is reentrant, a nested runLocked on the
     * same thread does not block.
     */
    public void runLocked(final Runnable runnable) {
        this.mLock.lock();
        try {
            runnable.run();
        } finally {
            mLock.unlock();
        }
    }

    protected void insertFunction(final String name) {
        if (name != null && name.length() != 0) {
            if (isEditing() || this.selectCellAt(this.getActiveRow(), this.getActiveColumn(), true)) {
                String text = "=" + name + "()";
                // 41 is ')', so the caret lands between the parentheses. For example, "=SUM()" has
                // length 6 and ')' at 5, giving caret 5. The text always contains ')', so the -1
                // branch is never taken.
                final int lastIndexOf = text.lastIndexOf(41);
                final int caret = (lastIndexOf == -1) ? text.length() : lastIndexOf;
                ((SheetCellEditor) this.getCellEditor()).setText(text);
                ((SheetCellEditor) this.getCellEditor()).setCaretPosition(caret);
            }
        }
    }

    /**
     * The flag is OR-ed in, so a later false never clears a pending true before the redraw
     * consumes it.
     */
    public void requestRedraw(final boolean ignoreInput) {
        this.ignoreInput |= ignoreInput;
        this.postInvalidate();
    }

    /**
     * lastIndex 16383 covers 16384 entries, one per column, so cachedSizes must hold at least that
     * many. The column cache is allocated on first need. A negative columns value clears the sizes
     * only.
     */
    public void resetCaches(final boolean reloadLayout, final int columns, final int anchors) {
        final int lastIndex = 16383;
        if (reloadLayout) {
            this.sheetModel = (ObjectLayout) this.activeSheet.getLayout(this.activeSheetIndex);

            this.scaleFactor = this.sheetModel.getCurrentScale()
                               * Math.min(this.activeSheet.getScaleX(), this.activeSheet.getScaleY());
        }
        if (columns != 0) {
            final float[] sizes = this.cachedSizes;
            for (int j = lastIndex; j >= 0; --j)
                sizes[j] = -1.0f;
            if (columns > 0 && this.activeSheet.hasHidden(false, -1)) {
                int[] columnCache = this.columnCache;
                if (columnCache == null) {
                    columnCache = (this.columnCache = new int[lastIndex + 1]);
                }
                for (int k = lastIndex; k >= 0; --k)
                    columnCache[k] = -1;
            }
        }
        // anchors > 0 resets every third slot from 33 down to 0, 12 slots in all, so anchorOffsets
        // needs at least 34 entries. anchors < 0 resets only slots 3, 12, 21 and 30. Both reset
        // the cached row and column.
        if (anchors > 0) {
            for (int l = 33; l >= 0; l -= 3)
                this.anchorOffsets[l] = -1;
            this.cachedColumn = -1;
            this.cachedRow = -1;
        } else if (anchors < 0) {
            this.cachedColumn = -1;
            this.cachedRow = -1;
            this.anchorOffsets[21] = (this.anchorOffsets[30] = (this.anchorOffsets[3] = (this.anchorOffsets[12] = -1)));
        }
    }

    /**
     * When merge is false, the selection is unmerged and nothing else runs. When merge is true,
     * the selection is merged, after a confirmation if the first range holds more than one
     * non-empty cell.
     */
    public void confirmAndApply(final boolean apply, final boolean merge) {
        boolean needConfirm = true;
        if (!merge) {
            this.unmergeSelectedCells(true);
            return;
        }
        final Vector selectVector = this.getSelectVector();
        final int size = selectVector.size();
        final CellRange[] array = new CellRange[size];
        for (int j = 0; j < size; ++j) {
            array[j] = (CellRange) selectVector.get(j);
        }
        // array[0] needs at least one selected range; an empty selection vector throws here.
        final int startRow = array[0].getStartRow();
        final int endRow = array[0].getEndRow();
        final int startColumn = array[0].getStartColumn();
        final int endColumn = array[0].getEndColumn();
        CellIterator<CellAttribute> iterator = this.activeSheet.getCells(startRow, startColumn, endRow,
                endColumn, true);
        // a confirmation is needed once a second non-empty cell is found
        boolean foundValue = false;
        // Only the first selected range is scanned. A confirmation is needed when a second cell
        // with a value or content is found. If the workbook is recovering, the scan goes on
        // instead, runs out of cells and skips the dialog.
        while (true) {
            if (!iterator.hasNext()) {
                needConfirm = false;
                break;
            }
            int row = iterator.currentRowIndex();
            int column = iterator.currentColIndex();
            if (this.activeSheet.getCellValue(row, column) == null
                    && !CellContentUtil.hasContent(this.activeSheet, row, column)) {
                continue;
            }
            if (!foundValue) {
                foundValue = true;
                continue;
            }
            if (!this.workbook.isRecovering()) {
                break;
            }
        }
        if (needConfirm) {
            // throwing from this handler ends the nested Looper.loop() below once the dialog is answered
            this.dialogHandler = new Handler() {
                @Override
                public void handleMessage(final Message message) {
                    super.handleMessage(message);
                    throw new RuntimeException();
                }
            };
            new AlertDialog.Builder(this.getContext()).setMessage(R.string.a0000_w20336)
                    .setPositiveButton(R.string.a0000_key_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            SheetView.this.mergeSelection(size, array, selectVector, apply);
                            final Message obtainMessage = SheetView.this.dialogHandler.obtainMessage();
                            SheetView.this.dialogHandler.sendMessage(obtainMessage);
                        }
                    })
                    .setNegativeButton(R.string.a0000_key_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int which) {
                            final Message obtainMessage = SheetView.this.dialogHandler.obtainMessage();
                            SheetView.this.dialogHandler.sendMessage(obtainMessage);
                        }
                    })
                    .create()
                    .show();

            // Looper.loop() blocks here and keeps dispatching main-thread messages until
            // dialogHandler throws after either button. The caught exception is that throw, so
            // confirmAndApply returns only after the dialog is answered.
            try {
                Looper.getMainLooper();
                Looper.loop();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        } else {
            this.mergeSelection(size, array, selectVector, apply);
        }
    }

    public void applyRange(final int[] array, final int[] array2) {
        // Applying the offsets is not kept as an edit: the modified flag is cleared right after.
        this.applyScrollOffsets(array, array2);
        this.getSsMainControl().setModified(false);
    }

    public void setSelectedRanges(final CellRange[] ranges, final boolean flag) {
        // A null or empty array clears the model's selection and adds nothing to selectRange.
        if (ranges == null || ranges.length <= 0) {
            this.sheetModel.setRowRefs((CellRange[]) null);
            return;
        }
        // Ranges are added to selectRange without clearing earlier ones, and the model receives
        // the same array afterwards.
        for (int i = 0; i < ranges.length; ++i) {
            this.selectRange.addRange(ranges[i].getStartRow(), ranges[i].getStartColumn(), ranges[i].getEndRow(),
                               ranges[i].getEndColumn(), flag);
        }
        this.sheetModel.setRowRefs(ranges);
    }
    private static SparseIntArray indexMap;
    private CellChange activeMediator;
    private ViewController viewController;
    private CellAttribute editingCell;
    private emo.book.model.SheetView editingSheet;
    private int[] paneValues = new int[4];
    private SplitBar splitBar;

    /*
     * 结束单元格编辑并提交编辑器中的值
     * */
    @Override
    public void onEventWith(final Object... args) {

        FormulaBarListener formulaBar = MainApp.getInstance().getMainControl().formulaBar;
        selectRange.activate(false);

        ControlObject editor = getSsMainControl().getActiveEditor();
        if (editor == null) {
            editingSheet = null;
            formulaBar.cancelButtonClick();
            formulaBar.formulaSelect(0, 0);
            return;
        }
        boolean isSheetCellEditor = editor instanceof SheetCellEditor;
        if (isSheetCellEditor) {
            STWord formulaViewWord = editor.getWordModel();
            formulaViewWord.finishComposingText();
            if (args != null && (args.length == 0 || (args.length == 1 && !((Boolean) args[0]))) && enterKeyEvent == false) {
                if (!SystemConfig.PHONE) {
                    formulaViewWord.hideSoftInput();
                }
            }
        }
        Object oldValue = getCellValue(activeRow, activeColumn);//原始单元格值
        Object value = editor.getValue();//新输入的值

        if (getSsMainControl().getEditSheetIndex() == this.activeSheetIndex) {

            TextStyle attr = null;
            if (isSheetCellEditor) {
                attr = ((SheetCellEditor) editor).collectAttributes();
            }


            formulaBar.showFunctionNames(false);
            formulaBar.setMessagePanelShow(false);

            if (value instanceof ComposeElement && attr == null) {
                ComposeElement elem = (ComposeElement) value;
                Document2 doc = editor.getWordModel().getDocument();
                Paragraph para = doc.getLeaf(elem.getStartOffset(doc));
                float dSize = AppSettings.getDefaultFontSize() / AppSettings.getDefaultColumnCount();
                float size = doc.getAttributeStyleManager().getFontSize(para);
                if (dSize - size >= 1) {
                    attr = new TextStyle();
                    attr.hasFontSize = true;
                    attr.fontSize = size;
                }
                String dName = AppSettings.getHomeDirectory();
                String name = doc.getAttributeStyleManager().getAsiaName(para);
                if (!dName.equals(name)) {
                    if (attr == null) {
                        attr = new TextStyle();
                    }
                    attr.hasFontName = true;
                    attr.fontName = name;
                }
            }

            if ((!(oldValue instanceof PictureObject) || !oldValue.equals(value))
                    && !(value instanceof ChartObject)
                    && workbook.setValueAt(value, activeRow, activeColumn, cellAnchorIndex % 4, attr, true) != null) {
                // 值未被接受，继续编辑
                View view = editor.getView();
                if (view != null) {
                    if (view instanceof STWord) {
                        STWord word = (STWord) view;
                        emo.book.model.SheetView[] selectSheets = getModel().getSelectSheets();
                        Vector<CellRange> selectVector = getModel().getSelectVector();
                        boolean blocked = !RangeEditChecker.canEditSelection(getModel().getBookName(), selectSheets, selectVector);
                        if (getSsMainControl().isFormulaEditing() && word.getText().trim().endsWith(")")
                                && (int) word.getCaret().getDot() == word.getText().length() - 1 && !blocked) {
                            word.getCaret().setDot(word.getCaret().getDot() - 1L);
                            formulaBar.getFormula().getCaret().setDot((long) (int) word.getCaret().getDot());
                        }
                    }
                    view.requestFocus();
                    formulaBar.caretUpdate(null);
                }
                return;
            }

            if (isSheetCellEditor) {
                if (!SheetRangeHelper.isUnitEnabled(getModel())) {
                    STWord word = editor.getWordModel();
                    String text = word.getText();
                    if (text != null && text.length() > 0) {
                        text = text.substring(0, text.length() - 1);
                        if (text.indexOf(' ') == -1 && text.indexOf('\n') == -1 && text.indexOf('\r') == -1) {
                            long offset = editor.getTimestamp();
                            AutoCorrectHandler autoCorrect = (AutoCorrectHandler) word.getDocument().getHandler(10);
                            autoCorrect.replace(word, offset + word.getText().length() - 1, '\u000b');
                        }
                    }
                }
                stopEditHelper(editor.getWordModel());
                ((SheetCellEditor) editor).getEditBox().stopEdit(this);
                editor.removeListener(this);
            }

            clearEditor();

            if (getSsMainControl().isFormulaEditing())//如果编辑公式状态，打断公式编辑
            {
                getSsMainControl().stopFormulaEdit(false, false);
            }

            if (hasFlag(3)) { // Ctrl+Enter (1) or Ctrl+Shift+Enter (2), set by CellNavigator; hasFlag tests any bit
                formulaBar.setFormulaBar(activeSheet.getActiveRow(activeSheetIndex), activeSheet.getActiveColumn(activeSheetIndex), "");
            }

            updateView(true);

            if (auditingListener != null && auditingListener.hasTraces()) {
                notifyAuditingSelection(cellAnchorIndex % 4);
            }


            setInputFlag(-4);

            if ((MainApp.getInstance().getAppType() == 2
                    || MainApp.getInstance().getAppType() == 1)
                    && MainApp.getInstance().getActiveTable() != null
                    && MainApp.getInstance().getActiveTable().isEditing()) {
                if (MainApp.getInstance().getAppType() == 2) {
                    MainApp.getInstance().getPresentationView().getUndoManager().resetStandardBar();
                } else if (MainApp.getInstance().getAppType() == 1) {
                    UndoManager undoManager = MainApp.getInstance().getEWord()
                            .getUndoManager();
                    if (undoManager instanceof UndoEditManager) {
                        MainApp.getInstance().updateUndo(
                                (UndoEditManager) undoManager);
                    }
                }
            } else {
                EditUndoHelper.getUndoManager()
                        .resetStandardBar();
            }


        }
        editingSheet = null;
        formulaBar.cancelButtonClick();
        formulaBar.formulaSelect(0, 0);

    }



    public synchronized boolean showHyperlinkMenu(int region, int x, int y) {
        if (x < 0 || y < 0) {
            return false;
        }
        if (x > 1048575) {
            x = 1048575;
        }

        if (y > 16383) {
            y = 16383;
        }

        if (region < 0) {
            region = getActiveRegionViewID();//activate region
        }
        else if (region >= 16) {
            region -= 16;
        }

        int freeze = sheetModel.getFlagBits();
        if (SplitBar.isAtMostOne(region) && (freeze & 4) != 0 && x < sheetModel.getFrozenRows()) {
            return false;
        }

        if (SplitBar.isEven(region) && (freeze & 8) != 0 && y < sheetModel.getFrozenColumns()) {
            return false;
        }

        int mh = sheetModel.getRegionY(region);
        int mw = sheetModel.getRegionX(region);

        int rowPos = getRowY(region, x, false);
        int colPos = getColumnX(region, y, false);
        int paneFlags = measureColumn(freeze);
        int dy = clearAnchors(sheetModel, region, rowPos, x) ? (mh - rowPos) : (0 - getOffsetY());

        int dx = setSplitPosition(sheetModel, region, colPos, y) ? (mw - colPos) : (0 - getOffsetX());

        if (activeSheet.isBusy()) {
            borderDrawer.invalidateObjects();
            chartHost.layoutSheet();
            return true;
        }

        boolean fire = hasWidthChanged(paneFlags + 1, measureColumn(freeze) + 1);
        int scrolled = computeScrollDelta(region, dx, dy, fire);
        if (fire) {
            chartHost.layoutSheet();
            refreshSplitBar();
        }

        if (scrolled != 0) {
            if (isCellEditing()) {
                ControlObject editor = MainApp.getInstance().getMainControl().getSsMainControl().getActiveEditor();
                if (editor instanceof SheetCellEditor) {
                    if (editor.getWordModel() != null) {
                        post(new Runnable() {
                            public void run() {
                                refreshView();
                            }
                        });
                    }
                }
            }
        }
        return scrolled != 0 ? true : false;
    }

    protected boolean computeScrollBounds(int region, int mw, int mh, com.android.a.a.ac dst, com.android.a.a.ac src, com.android.a.a.j screen, com.android.a.a.ae bounds, int w, int h) {
        int tw = Math.abs(mw);
        int th = Math.abs(mh);
        int halfWidth = w / 2;
        int paneTop = 0;
        if (tw < halfWidth && th < h && mh <= 0) {
            int splitMode = sheetModel.getFlagBits();
            if (mw == 0 && mh != 0 && th < h) {
                int left = getViewX() - mSelectionBounds.a;
                int viewY;
                if (region == 2 || region == 3) {
                    int splitWidth = (splitMode & 3) == 0 ? 0 : SheetSizes.splitBarSize;
                    viewY = getSplitY() + splitWidth;
                    if (viewY <= 0) {
                        viewY = getViewY();
                    }
                } else {
                    viewY = getViewY();
                }
                int top = viewY - mSelectionBounds.b;
                if (left < 0) {
                    left = 0;
                }
                if (top < 0) {
                    top = 0;
                }
                int height;
                if (mh < 0) {
                    dst.y = top - mh;
                    src.y = top;
                    bounds.b = mh + h + top;
                    bounds.d = top + h - bounds.b;
                    height = h - th;
                } else {
                    dst.y = top + 0 + 5;
                    src.y = mh + top + 0 + 5;
                    bounds.b = top;
                    bounds.d = th + 0 + 5;
                    height = h - th - 0 - 5;
                }
                screen.b = height;
                int originX = mSelectionBounds.a;
                src.x = originX;
                dst.x = originX;
                bounds.a = originX;
                bounds.c = screen.a = w + left;
                return true;
            }
            if (mh == 0 && mw != 0 && tw < w) {
                int left;
                if (region == 1 || region == 3) {
                    int splitWidth = (splitMode & 3) == 0 ? 0 : SheetSizes.splitBarSize;
                    left = getSplitX() + splitWidth;
                    if (left <= 0) {
                        left = getViewX();
                    }
                } else {
                    left = getViewX();
                }
                int viewY = getViewY();
                if (left <= mSelectionBounds.a) {
                    left = mSelectionBounds.a;
                }
                if (viewY > mSelectionBounds.b) {
                    paneTop = viewY;
                }
                int width;
                if (mw < 0) {
                    dst.x = left - mw;
                    src.x = left;
                    bounds.a = mw + w + left;
                    bounds.c = left + w - bounds.a;
                    width = w - tw;
                } else {
                    dst.x = left + 7;
                    src.x = dst.x + mw;
                    bounds.a = left;
                    tw += 7;
                    bounds.c = tw;
                    width = w - bounds.c;
                }
                screen.a = width;
                int originY = mSelectionBounds.b;
                src.y = originY;
                dst.y = originY;
                bounds.b = originY;
                bounds.d = screen.b = h + paneTop;
                return true;
            }
        }
        return false;
    }

    public boolean editCell(int row, int col, boolean select, boolean hideCarent) {

        return beginCellEdit(row, col, select, hideCarent, true);
    }

    public boolean beginCellEdit(int row, int col, boolean select, boolean hideCarent, boolean needKeyBoard) {
        if (MainApp.getInstance().isReadOnlyView() || MainApp.getInstance().isSignView()) {
            return false;
        }

        if (row < 0 || row >= 1048576
                || col < 0 || col >= 16384) {
            return false;
        }

        if (activeSheet.isLocked()) {
            return false;
        }

        CellRange range = MergeUtil.getMergedRange(editingSheet = activeSheet, row, col);
        if (range != null) {//获取当前编辑合并单元格
            row = range.getStartRow();
            col = range.getStartColumn();
        }

        Object v1 = getCellValue(row, col);//编辑的单元格原始值
        ControlObject editor = getViewFactory(v1);//创建编辑对象
        if (isCellLocked(row, col)) {//判断当前单元格是否可编辑
            if (editor != null) {
                selectCell(-1, row, col);
            }
            return false;
        }

        mEditing = true;
        boolean carent = selectCell(-1, row, col);

        com.android.a.a.ae rect = null;
        if (range != null) {//合并单元格bounds
            rect = getCellBounds(range.getStartRow(), range.getStartColumn());
            rect.d = getRowsHeight(range.getStartRow(), range.getEndRow());
            rect.c = getColumnsWidth(range.getStartColumn(), range.getEndColumn());
        } else {//单个单元格bounds
            rect = getCellBounds(row, col);
        }

        if (isRightToLeft()) {//右到左
            rect.a = getWidth() - rect.a - rect.c + 1;
        }

        //进入单元格编辑状态

        DocumentSaver saver = workbook.getMainSave();
        boolean lock = saver.isAutoSave();
        saver.setAutoSave(false);


        try {
            View v = createRegionView(editor, v1, row, col, rect, true);//获取编辑的view

            CellAttribute cell = activeSheet.getCell(row, col);
            editingCell = cell;
            if (cell != null) {
                editingCell = (Cell) cell.clone(activeSheet.getMainRecord(), -1, activeSheet.getMainRecord(), -1, 0, false);
            }

            if (v == null) {
                clearEditor();
                return false;
            }

            if(v.getVisibility() == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }



            boolean isSheetCellEditor = editor instanceof SheetCellEditor;
            if (isSheetCellEditor) {
                if (mCellWord != null && mCellWord != v) {
                    mCellWord.dispose();
                }

                mCellWord = (STWord) v;
            }

            MainApp.getInstance().getMainControl().getSsMainControl().setSheetId(activeSheet.getSheetId());

            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
            addView(v);
            //停止编辑之前的编辑
            MainApp.getInstance().getMainControl().getSsMainControl().stopPreviousEdit(activeSheetIndex);

            MainApp.getInstance().getMainControl().getSsMainControl().setEditText("");
            MainApp.getInstance().getMainControl().getSsMainControl().setActiveEditor(editor);
            editor.removeListener(this);
            editor.addListener(this);

            activeRow = row;//activate cell of editing
            activeColumn = col;
            MainApp.getInstance().getMainControl().getSsMainControl().setEditing(true);
            AutoShapeDefaults.addMask((byte) 0);
            if (editor != null) {
                if (isSheetCellEditor) {
                    initUndoRecorder(((SheetCellEditor) editor).getWordModel());

                    ((SheetCellEditor) editor).prepareEdit();

                    ((SheetCellEditor) editor).getEditBox().beginEdit(
                            this,
                            rect.a,
                            rect.b,
                            rect.c,
                            rect.d - 1,
                            0.0,
                            getZoom());

                    v.setVisibility(View.VISIBLE);
                    MainApp.getInstance().updateUndo(document);
                    layoutEditor(hideCarent);
                    repaintSheet();//刷新视图

                    ((STWord) v).addViewChangeListener(this);
                    if (select) {
                        MainApp.getInstance().getMainControl().getSsMainControl().setEditMode(1);
                        v.requestFocus();
                    } else {
                        MainApp.getInstance().getMainControl().getSsMainControl().setEditMode(0);
                        ((STWord) v).getCaret().setVisible(true);
                    }

                    v.scrollTo(0, 0);

                }

                MainApp.getInstance().getMainControl().getSsMainControl().setActiveSheet(activeSheet, true);//当前sheet更新

            }

            // 隐藏的行列上宽度为0时不显示编辑框
            lockCheck:
            {
                if (range != null) {
                    if (!activeSheet.isRowHidden(range.getEndRow()) || !activeSheet.isRowHidden(range.getStartRow())) {

                        if (!activeSheet.isColumnVisible(range.getEndColumn()) || !activeSheet.isColumnVisible(range.getStartColumn())) {
                            break lockCheck;
                        }
                    }

                    if (isSheetCellEditor && rect.c == 0) {
                        ((STWord) v).getCaret().setVisible(false);
                        v.setVisibility(View.INVISIBLE);
                    }

                } else {

                    if (activeSheet.isRowHidden(row) || activeSheet.isColumnVisible(col)) {

                        if (isSheetCellEditor && rect.c == 0) {
                            ((STWord) v).getCaret().setVisible(false);
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            if (isSheetCellEditor) {
                attachFormulaBar((FormulaBar) MainApp.getInstance().getMainControl().getFormulaBar());
            }
            AutoShapeDefaults.commit();
            AutoShapeDefaults.setActive(false);
            if (v instanceof STWord) {
                if (carent) {
                    ((STWord) v).getCaret().setVisible(true);
                }
                if (!enterKeyEvent) {//控制是否立刻弹出输入法
                    if (needKeyBoard) {
                        ((STWord) v).showSoftInput();
                    }
                }

                if ((MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) && isTableEditing()) {
                    YozoApplication.getInstance().performActionFromApplication(439, new Object[]{2, -1, null});
                } else {
                    YozoApplication.getInstance().performActionFromApplication(439, new Object[]{12, -1, null});
                }
            }
        } finally {
            saver.setAutoSave(lock);
        }

        return true;
    }

    public boolean fillEdgeRect(int which, RectF dst) {
        switch (which) {
            case 0:
                if (dst != null) {
                    dst.set(frozenTopLeftRect);
                }

                return hasFrozenLeft;
            case 1:
                if (dst != null) {
                    dst.set(frozenLeftRect);
                }

                return hasFrozenTop;
            case 2:
                if (dst != null) {
                    dst.set(bottomLeftBounds);
                }

                return hasBottomPane;
            case 3:
                if (dst != null) {
                    dst.set(bottomEdgeRect);
                }

                return bottomEdgeVisible;
        }

        return false;
    }


    public boolean drawRegionToBitmap(Bitmap desBitmap, Rect bitmapLocation) {
        try {
            int startRow = getRowAt(bitmapLocation.top);
            int startCol = getColumnAt(bitmapLocation.left);
            int endRow = getRowAt(bitmapLocation.bottom);
            int endCol = getColumnAt(bitmapLocation.right);
            if (startRow >= 0 && startCol >= 0 && endRow >= 0 && endCol >= 0
                    && bitmapLocation.right > bitmapLocation.left
                    && bitmapLocation.bottom > bitmapLocation.top
                    && (desBitmap != null && !desBitmap.isRecycled())
                    && desBitmap.getWidth() == bitmapLocation.width()
                    && desBitmap.getHeight() == bitmapLocation
                    .height()) {
                // 获取需要渲染区域
                final RangeObject validRange = new RangeObject(
                        getActiveSheet().getSheetId(),
                        startRow, startCol, endRow, endCol);
                validRange.setSelected(false);
                validRange.setBookName(getModel().getBookName());
                validRange.setVisible(true);
                validRange.setPrintMode(true);

                Canvas canvas = new Canvas(desBitmap);
                FontGraphics gg = FontGraphics
                        .createGraphics(getContext(), canvas, new Paint());
                if (gg != null) {
                    // 定义分享渲染出来的区域
                    int startCell = bitmapLocation.left - (startCol > 0 ? getColumnsWidth(0, startCol - 1) : 0);
                    int startRow1 = bitmapLocation.top - (startRow > 0 ? getRowsHeight(0, startRow - 1) : 0);
                    int endCell = bitmapLocation.width() + startCell;
                    int endRow1 = bitmapLocation.height() + startRow1;
                    gg.saveCanvas();
                    gg.translate(-startCell, -startRow1);
                    // 设置渲染区域
                    gg.clipRect(startCell, startRow1, endCell, endRow1);
                    // 填充背景色

                    gg.setColor(emo.ebeans.ThemeColors.highlightText);
                    gg.fillRect(0, 0, endCell, endRow1);
                    // 渲染内容
                    PreviewRenderer.drawCellRange(getModel(),
                            gg, 0, 0, endCell, endRow1,
                            validRange, true, getZoom(), getZoom(), 0);

                    gg.restoreCanvas();
                    gg.saveCanvas();

                    gg.translate(-bitmapLocation.left,
                            -bitmapLocation.top);
                    gg.clipRect(bitmapLocation.left,
                            bitmapLocation.top, bitmapLocation.right,
                            bitmapLocation.bottom);
                    activeMediator = MainApp.getInstance().getActiveMediator();
                    viewController = activeMediator.getView();
                    ((SheetDrawView) viewController).setDrawObject(false);

                    ((SheetDrawView) viewController).draw(canvas);
                    if (getActiveSheet().isLocked()) {
                        draw(canvas);
                    }
                    gg.restoreCanvas();
                    gg.dispose();
                }
                return ((SheetDrawView) viewController).hasObjects();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private int pendingScrollX;
    protected Window hostWindow;

    public boolean drawRegion(Canvas canvas, Rect r) {
        try {
            int startRow = this.getRowAt(r.top);
            int startColumn = this.getColumnAt(r.left);
            int endRow = this.getRowAt(r.bottom);
            int endColumn = this.getColumnAt(r.right);
            // Any edge outside the grid, or an empty or inverted rectangle, draws nothing.
            if (startRow < 0 || startColumn < 0 || endRow < 0 || endColumn < 0 || r.right <= r.left || r.bottom <= r.top) {
                return false;
            }
            RangeObject range = new RangeObject(this.getActiveSheet().getSheetId(), startRow, startColumn, endRow, endColumn);
            range.setSelected(false);
            range.setBookName(this.getModel().getBookName());
            range.setVisible(true);
            range.setPrintMode(true);

            // 绘制背景和表格内容
            FontGraphics c2dWrapper = FontGraphics.createGraphics(getContext(), canvas);
            if (c2dWrapper != null) {
                // startX is the offset of r.left inside startColumn. Example: columns 0 and 1 are
                // 64 px wide, r.left is 150 and startColumn is 2, so startX is 150 - 128 = 22. The
                // translate then starts painting 22 px into that column.
                int startX = r.left - (startColumn > 0 ? this.getColumnsWidth(0, startColumn - 1) : 0);
                int startY = r.top - (startRow > 0 ? this.getRowsHeight(0, startRow - 1) : 0);
                int width = startX + r.width();
                int height = startY + r.height();

                // 1. 绘制单元格背景（使用范围裁剪）
                c2dWrapper.saveCanvas();
                c2dWrapper.translate(-startX, -startY);
                c2dWrapper.clipRect(startX, startY, width, height);
                c2dWrapper.setColor(Colors.SHEET_BACKGROUND);
                c2dWrapper.fillRect(0, 0, width, height);
                PreviewRenderer.drawCellRange(this.getModel(), c2dWrapper, 0, 0, width, height, range, true, this.getZoom(), this.getZoom(), 0);
                c2dWrapper.restoreCanvas();

                // 2. 绘制图形/形状
                c2dWrapper.saveCanvas();
                c2dWrapper.translate(-r.left, -r.top);
                c2dWrapper.clipRect(r.left, r.top, r.right, r.bottom);
                this.activeMediator = MainApp.getInstance().getActiveMediator();
                // The active mediator's view must be the sheet's SheetDrawView.
                // Any other view throws, and the catch returns false.
                this.activeView = this.activeMediator.getView();
                ((SheetDrawView) this.activeView).setDrawObject(false);
                ((SheetDrawView) this.activeView).setForPdf(true);
                ((SheetDrawView) this.activeView).draw(canvas);

                // 绘制表格自身的装饰
                if (this.getActiveSheet().needsOverlay()) {
                    this.draw(canvas);
                }

                c2dWrapper.restoreCanvas();
                ((SheetDrawView) this.activeView).setForPdf(false);
            }

            return ((SheetDrawView) activeView).hasObjects();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected boolean dispatchSheetTouch(MotionEvent ev) {
        // Bit 0x1000 is set together with bit 2 by applyWindowFlag key 39, so while that flag is
        // on, touches are not taken.
        if ((this.statusFlags & 0x1000) != 0 || (this.statusFlags & 4) != 0) {
            return false;
        }
        int x = (int)ev.getX();
        int y = (int)ev.getY();
        // In right-to-left layout x is mirrored before the cell-area test. Once a drag has begun,
        // touches are taken even outside the cells.
        boolean overCellArea = this.isOverCellArea(this.isRtl() ? this.getWidth() - x : x, y);
        if (overCellArea || this.dragging) {
            return true;
        }
        return false;
    }

    public int[] getScrollState(int[] r) {
        // A passed array is reused and must hold at least four entries: pending x, pending y,
        // column, row.
        if (r == null) {
            r = new int[4];
        }
        r[0] = this.pendingScrollX;
        r[1] = this.pendingScrollY;
        r[2] = this.mPendingColumn;
        r[3] = this.pendingRow;
        return r;
    }

    public int[] toggleSheetsZoom(int[] sheetIndexes, int mode) {
        int sheets = 0;
        int[] changed = new int[sheetIndexes.length];
        int index = this.workbook.getSheetIndex(this.activeSheet);
        this.workbook.getPasteManager().dispose();
        int count = 0;
        if (sheetIndexes.length >= 1) {
            // Indexes are walked from last to first, so the result lists changed sheets in reverse
            // order. Null and hidden sheets are skipped. Mode 0 leaves page layout and mode 1
            // enters it; any other mode changes nothing.
            for (int i = 0; i < sheetIndexes.length; ++i) {
                BaseTableView sheet = this.workbook.getSheet(sheetIndexes[sheetIndexes.length - i - 1]);
                if (sheet == null || sheet.isHidden()) continue;
                boolean hasView = sheet.isPageLayout(this.activeSheetIndex);
                float zoom = sheet.getZoom(this.activeSheetIndex);
                float newZoom = 1.0f;
                // 切换编辑器视图
                if (mode == 0 && hasView) {
                    sheet.setPageLayout(false, this.activeSheetIndex);
                    sheet.setModified(true);
                    newZoom = sheet.getNormalZoom(this.activeSheetIndex);
                    ++sheets;
                } else if (mode == 1 && !hasView) {
                    sheet.setPageLayout(true, this.activeSheetIndex);
                    sheet.setModified(true);
                    newZoom = sheet.getPageZoom(this.activeSheetIndex);
                    ++sheets;
                }
                if (sheets != 0) {
                    this.showCell(this.cellCursor.getActiveRow(), this.cellCursor.getActiveColumn());
                    changed[count++] = sheetIndexes[sheetIndexes.length - i - 1];
                    // Zooms are compared as whole percents. Example: 1.004 and 1.0 both give 100,
                    // so the zoom is left alone.
                    if ((int)(zoom * 100.0f) != (int)(100.0f * newZoom)) {
                        if (sheetIndexes[sheetIndexes.length - i - 1] == index) {
                            this.setShapeZoom(newZoom);
                        }
                        sheet.createEditScaled(newZoom, this.activeSheetIndex, 0);
                        this.setShapeZoom(newZoom);
                    }
                    sheets = 0;
                }
            }
        }
        // The full buffer is returned only when every sheet changed, and this includes an empty
        // input. Otherwise it is trimmed to count.
        if (count == sheetIndexes.length) {
            return changed;
        }
        int[] result = new int[count];
        System.arraycopy(changed, 0, result, 0, count);
        return result;
    }

    public void hideKeyboardIfShown() {
        if (this.isEditing() || MainApp.getInstance().isShowSoftInput()) {
            this.stopCellEditing();
            MainApp.getInstance().hideSoftInput();
        }
    }

    public void onPause() {
        if (MainApp.getInstance().getActiveTable() != this) {
            return;
        }
        // Only the active table is deactivated. Chart dismissal also needs a workbook.
        this.deactivate();

        if (this.workbook == null) {
            return;
        }
        if (this.chartLayer != null) {
            this.chartLayer.reset();
        }
    }

    public boolean isUpdateLocked() {
        return this.hyperlinkStatus;
    }

    public boolean hasPendingSelection() {
        return this.hasBottomPane || this.hasFrozenTop || this.bottomEdgeVisible;
    }

    public int getColumnX(int viewId, int column, boolean includeOffset) {
        int offset = 0;
        if (column < 0) {
            return 0;
        }
        // 16384 is one past the last column index 16383, so at most the right edge of the last
        // column is returned.
        if (column > 16384) {
            column = 16384;
        }
        int slot;
        if (includeOffset) {
            if (viewId == 1 || viewId == 3) {
                slot = this.getSplitX();
                if ((3 & this.sheetModel.getFlagBits()) != 0) {
                    slot += SheetSizes.splitBarSize;
                }
            } else {
                slot = this.getViewX();
            }
        } else {
            slot = this.getRegionX(viewId);
        }
        int firstColumn = this.getFirstColumn(viewId);
        // Even view ids keep their column cache in slots 24 and 25, odd ones in 33 and 34. Each
        // pair is column number, then pixel offset from the first visible column.
        int cacheIndex = (viewId & 1) == 0 ? 24 : 33;
        // 缓存的列号及其偏移量，离目标列更近时从缓存处开始累加
        int cachedColumn = this.anchorOffsets[cacheIndex];
        // Start from the cached column only when the target is at least halfway from the first
        // column to it; (column << 1) >= cached + first means exactly that. Example: first 10,
        // cached 50, target 40 gives 80 >= 60, so widths of 40..49 are subtracted from the cached
        // offset; target 20 gives 40 < 60, so widths are summed from column 10.
        if (cachedColumn >= firstColumn && (column << 1) >= cachedColumn + firstColumn) {
            offset = this.anchorOffsets[cacheIndex + 1];
        } else {
            cachedColumn = firstColumn;
        }
        if (column > cachedColumn) {
            offset += this.activeSheet.getColumnsWidth(cachedColumn, column - 1, this.scaleFactor);
        } else if (column < cachedColumn) {
            offset -= this.activeSheet.getColumnsWidth(column, cachedColumn - 1, this.scaleFactor);
        }
        // The cache moves only to a column past the first one, so the next lookup near here starts
        // from it.
        if (column > firstColumn && column != cachedColumn) {
            this.anchorOffsets[cacheIndex] = column;
            this.anchorOffsets[cacheIndex + 1] = offset;
        }
        return slot + offset;
    }

    public int computeRowPixel(int row, boolean includeOffset) {
        int top;
        if ((row & 1) == 0) {
            top = 21;
        } else {
            top = 30;
        }
        // Here the argument is used as a region id: its low bit picks cache block 21 or 30. A
        // non-negative first entry means the block is filled; +1 holds the pixel with offset and
        // +2 the raw pixel.
        if (this.anchorOffsets[top] >= 0) {
            return this.anchorOffsets[top + (includeOffset ? 1 : 2)];
        }
        int splitX = this.getSplitX();
        int loX = this.sheetModel.getHeaderWidth();
        int hiX = this.sheetModel.getViewWidth();
        int hiMax = loX + hiX;
        // The split position never goes past the end of the header plus the view width.
        if (splitX >= hiMax) {
            splitX = hiMax;
        }
        int pixel;
        if ((row & 1) == 0) {
            pixel = this.getRegionX(row) + (splitX != 0 ? splitX - loX : hiX);
        } else {
            int splitEnd = (this.sheetModel.getFlagBits() & 3) != 0 ? splitX + SheetSizes.splitBarSize : splitX;
            pixel = this.getRegionX(row) + loX + hiX - splitEnd;
        }
        this.anchorOffsets[top + 2] = pixel;
        // Only the low 14 bits of the result are kept as a column. When bit 30 is set, slot +1
        // keeps its previous value and only slots +0 and +2 change.
        int fi = this.getColumnAt(row | 32 | 16, pixel - 1, false);
        this.anchorOffsets[top] = fi & 16383;
        if ((fi & 1073741824) == 0) {
            this.anchorOffsets[top + 1] = pixel;
        }
        return includeOffset ? this.anchorOffsets[top + 1] : pixel;
    }

    /**
     * True when a selected range runs from column 0 to 16383, the whole width of the sheet, over
     * more than one row (as the touch handler tests its own selection).
     */
    public boolean isColumnRangeSelected() {
        Vector<CellRange> ranges = getSelectVector();
        if (ranges == null) {
            return false;
        }
        for (int i = 0; i < ranges.size(); i++) {
            CellRange range = ranges.get(i);
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383 && range.getStartRow() != range.getEndRow()) {
                return true;
            }
        }
        return false;
    }

    /** True when the active sheet is shown zoomed, away from 100 %. */
    public boolean isScaleMode() {
        return activeSheet != null && activeSheet.isScaleMode();
    }

    public void clampScrollX(int x) {
        this.workbook.removeBookViewModel(x);
        this.activeSheetIndex = this.workbook.getActiveViewID();
    }

    public void setUndoEnabled(final boolean enabled) {
        this.setUndoEnabled(enabled, true);
    }

    public void startAuditing(final int[] depTypes) {
        // The tracer is created and registered with the workbook only once and then reused.
        if (auditingListener == null) {
            auditingListener = new FormulaTracer(this);
            workbook.addAuditingListener(auditingListener);
        }
        auditingListener.trace(depTypes);
        refreshAuditing();
    }

    public int computeRowEndPixel(int row, int height, boolean in) {
        // The second header size is subtracted only for the inner position.
        int extra = getHeaderSize(row)[1];
        return getRowY(row, height, in) - (in ? extra : 0);
    }

    public CellRange getCellRange(int row, int col) {
        return activeSheet.getCellArea(row, col);
    }

    public void stopScroll() {
        this.setScrolling(false);
    }

    public void selectCellRange(CellRange r, boolean notify) {
        if (r != null) {
            selectRange.select(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), notify);
            sheetModel.setRowRefs(new CellRange[]{r});
        } else {
            // A null range clears the model ranges but leaves the current selection as it is.
            sheetModel.setRowRefs((CellRange[]) null);
        }
    }

    public void onSheetRemoved(int index) {
        // An index with no sheet is ignored. Otherwise the selection and that sheet's stored
        // ranges for the active view are cleared.
        BaseTableView sheet = workbook.getSheet(index);
        if (sheet == null) {
            return;
        }
        selectRange.clear();
        ObjectLayout model = (ObjectLayout) sheet.getViewModel(activeSheetIndex);
        if (model != null) {
            model.setRowRefs((CellRange[]) null);
        }
    }

    public void onSheetProtectChanged(BaseTableView sheet) {
        if (sheet.unprotectSheet("")) {
            ProtectHelper.refreshProtection(sheet);
            ToastUtil.showShort(getContext(), getContext().getString(R.string.yozo_ui_sheet_protect_canceled));
        } else {
            YozoApplication.getInstance().performActionFromApplication(667, null);
        }
    }

    public void invalidateArea(int x, int y, int w, int h) {
        // Width and height are turned into right and bottom edges.
        postInvalidate(x, y, w + x, h + y);
    }

    public void detachUndoListener(STWord doc) {
        doc.getDocument().removeUndoListener(this.document);
        // The listener is removed before the stored edits are discarded.
        if (this.document != null) {
            this.document.discardAllEdits();
        }
    }

    public void addCellListener(CellListener l) {
        selectRange.addCellListener(l);
    }

    public void addCellListener(SelectRangeListener l) {
        selectRange.addRangeListener(l);
    }

    /**
     * 当公式中有引用区域时，选中对应的单元格区域。
     */
    public void selectRangesFromText(String formula) {
        if (this.selectRange != null) {
            RangeRef[] rangeRef = this.activeSheet.parseRanges(formula);
            if (rangeRef != null && rangeRef.length > 0) {
                for (int i = 0; i < rangeRef.length; i++) {
                    this.selectRange.select(rangeRef[i].startRow, rangeRef[i].startCol, rangeRef[i].endRow, rangeRef[i].endCol, true);
                }
            }
        }
    }

    public void unmergeSelectedCells(boolean notifyRendering) {
        Vector<CellRange> ranges = getSelectVector();
        // A selected shape is deselected first so that focus goes back to the cells before
        // unmerging.
        if (this.mediator != null && this.mediator.getView().isSelected()) {
            this.mediator.deSelectAll();
            requestSheetFocus();
        }
        // Auditing marks are cleared only when the unmerge reports a change and a tracer exists.
        // The selection is set again in either case.
        if (workbook.unmergeCells(ranges, notifyRendering) && auditingListener != null) {
            int count = ranges.size();
            for (int i = 0; i < count; ++i) {
                CellRange r = ranges.get(i);
                int row1 = r.getStartRow();
                int col1 = r.getStartColumn();
                int row2 = r.getEndRow();
                int col2 = r.getEndColumn();
                auditingListener.removeTracesInRange(row1, col1, row2, col2);
                auditingListener.removeTracesInArea(row1, col1, row2, col2);
            }
        }
        this.setSelectVector(ranges);
    }

    public void performUndoRedo(boolean isUndo, boolean first) {
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
            // The undo or redo runs only if cell editing could be stopped; otherwise nothing
            // happens.
            if (this.stopEditing()) {
                this.cellCursor.undoRedo(false, isUndo, first);
                this.repaintSelection();
            } else {
                return;
            }
        } else {
            View view = (getCellEditor() == null) ? null : getCellEditor().getEditorView();
            if (view != null && view instanceof STWord) {
                STWord docview = (STWord) view;
                // The selection undo runs inside the editor's compound edit and is then reported
                // as one EDIT update.
                docview.initActiveCompoundEdit();
                this.selectRange.undoRedo(isUndo);
                docview.fireUndoableEditUpdate(UndoNames.EDIT);
            } else {
                this.selectRange.undoRedo(isUndo);
            }
        }
    }

    public void scheduleScrollToCell(int viewId, int row, int col, int columns) {
        if (row < 0 || col < 0 || row > 1048575 || col > 16383) {
            return;
        }

        if (viewId < 0) {
            viewId = this.getActiveRegionViewID();
        }
        Rect visibleRegion = this.getCellRect(viewId);
        if (visibleRegion == null) {
            return;
        }
        int viewStartRow = visibleRegion.top;
        int viewStartCol = visibleRegion.left;
        int viewEndRow = visibleRegion.bottom;
        int viewEndCol = visibleRegion.right;
        // A target exactly on an edge row or column of the visible region counts as not visible
        // and is scrolled to.
        if (!(row <= viewStartRow || row >= viewEndRow || col <= viewStartCol || col >= viewEndCol)) {
            return;
        }

        // Only one delayed scroll can wait at a time. Requests made while one is waiting are
        // dropped until it has run.
        if (this.enabled) {
            return;
        }
        this.enabled = true;
        final int m = viewId;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int index = sheetModel.getFlagBits();
                int t = measureColumn(index);
                if (index == 0) {
                    ensureVisible(0, row, col, columns);
                } else if ((index & 0xc) != 0) {
                    ensureVisibleFrozen(m, index, row, col);
                } else if ((index & 3) != 0) {
                    ensureVisibleSplit(m, row, col);
                }
                // If the measured value changed, the chart host is laid out again. When it grew,
                // the ensure call is repeated because the new layout can shift the target cell.
                // Frozen mode (bits 0xc) is checked before split mode (bits 3).
                int c = measureColumn(index);
                if (hasWidthChanged(t + 1, c + 1)) {
                    chartHost.layoutSheet();
                    if (c > t) {
                        if (index == 0) {
                            ensureVisible(0, row, col);
                        } else if ((index & 0xc) != 0) {
                            ensureVisibleFrozen(m, index, row, col);
                        } else if ((index & 3) != 0) {
                            ensureVisibleSplit(m, row, col);
                        }
                    }
                    invalidate();
                }
                enabled = false;
            }
        }, 30L);
    }

    public boolean scrollByDelta(int dx, int dy) {
        // Each scroll pushes the forced refresh 200 ms further out, so it runs once scrolling has
        // stopped.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 200L);
        boolean xChanged;
        boolean yChanged;
        synchronized (this) {
            // Deltas add up in the pending values under the same lock that RefreshCallback takes,
            // so a refresh never sees half an update. RefreshCallback sets them back to zero after
            // it applies them.
            int prevX = this.pendingScrollX;
            int prevY = this.pendingScrollY;
            this.pendingScrollX = scrollController.clampScrollX(prevX + dx);
            this.pendingScrollY = scrollController.clampScrollY(this.pendingScrollY + dy);
            xChanged = (this.pendingScrollX != prevX);
            yChanged = (this.pendingScrollY != prevY);
        }
        Handler handler = worker.getHandler();
        // Pending refresh messages are dropped so that many deltas lead to one refresh. A refresh
        // that comes within 50 ms of the last redraw is put off by 50 ms.
        handler.removeMessages(12345);
        if (SystemClock.uptimeMillis() - lastRedrawTime < 50L) {
            handler.sendEmptyMessageDelayed(12345, 50L);
        } else {
            handler.sendEmptyMessage(12345);
        }
        // Removing before posting keeps at most one editor refresh waiting.
        removeCallbacks(editorRefresher);
        post(editorRefresher);
        MainApp.getInstance().callBack(270, dx, dy);
        // A false result tells computeScroll that both axes are clamped, which ends the fling.
        return xChanged || yChanged;
    }

    public synchronized boolean scrollToCell(int viewId, int rows, int cols) {
        if (rows == 0 && cols == 0) {
            return false;
        }

        if (viewId < 0) {
            viewId = this.getActiveRegionViewID();
        }
        int currentRow = this.getFirstRow(viewId);
        int currentCol = this.getFirstColumn(viewId);
        int maxVisibleRow = this.getLastRow(viewId);
        int maxVisibleCol = this.getLastColumn(viewId);
        int targetRow = currentRow;
        int targetCol = currentCol;

        if (rows < 0) {
            targetRow += rows;
        } else if (rows != 0) {
            // Positive counts jump past the last visible cell. Example: last visible row 20 and
            // rows 1 gives target 20. Only the upper end is clamped here; a negative target makes
            // selectCell return false.
            targetRow = maxVisibleRow + rows - 1;
        }

        if (cols < 0) {
            targetCol += cols;
        } else if (cols != 0) {
            targetCol = maxVisibleCol + cols - 1;
        }

        return this.selectCell(viewId, targetRow > 1048575 ? 1048575 : targetRow, targetCol > 16383 ? 16383 : targetCol);
    }

    public boolean selectCell(int viewId, int row, int col) {
        if (row >= 0 && col >= 0 && row <= 1048575 && col <= 16383) {
            if (viewId < 0) {
                viewId = this.getActiveRegionViewID();
            }
            int currentRow = this.getFirstRow(viewId);
            int currentCol = this.getFirstColumn(viewId);
            int maxVisibleRow = this.getLastRow(viewId);
            int maxVisibleCol = this.getLastColumn(viewId);
            // A cell strictly inside the visible region causes no scroll. True is returned only
            // when the ensure call reported movement.
            if (row > currentRow && row < maxVisibleRow && col > currentCol && col < maxVisibleCol) {
                return false;
            }

            int index = this.sheetModel.getFlagBits();
            int t = this.measureColumn(index);
            int moved = 0;
            if (index == 0) {
                moved = this.ensureVisible(0, row, col);
            } else if ((index & 0xc) != 0) {
                moved = this.ensureVisibleFrozen(viewId, index, row, col);
            } else if ((index & 3) != 0) {
                moved = this.ensureVisibleSplit(viewId, row, col);
            }
            int c = this.measureColumn(index);
            if (this.hasWidthChanged(t + 1, c + 1)) {
                this.chartHost.layoutSheet();
                if (c > t) {
                    if (index == 0) {
                        this.ensureVisible(0, row, col);
                    } else if ((index & 0xc) != 0) {
                        this.ensureVisibleFrozen(viewId, index, row, col);
                    } else if ((index & 3) != 0) {
                        this.ensureVisibleSplit(viewId, row, col);
                    }
                }
                this.invalidate();
            }
            if (moved != 0) {
                return true;
            }
        }
        return false;
    }

    public void applyWindowFlag(int key, Object value) {
        // The key is cut to 16 bits, so for example 65560 also matches case 24.
        switch ((short) key) {
            case 24: {
                if (value != null) {
                    this.statusFlags |= 1;
                    if (this.cellRenderer != null) {
                        this.cellRenderer.trackScroll(0L, false, 0, 0);
                        break;
                    }
                    break;
                }
                // -2 clears only bit 0, the bit set above.
                this.statusFlags &= -2;
                this.getSelectBorder().clear();
                break;
            }
            case 39: {
                int v = 2;
                // v is 4098 only when key is exactly 39. A larger key that only cuts down to 39
                // sets bit 2 alone.
                if (key == 39) {
                    v = 4098;
                    if (value != null) {
                        this.mouseInt = -1;
                    }
                }
                this.statusFlags = value != null ? (this.statusFlags |= v) : (this.statusFlags &= ~v);
                break;
            }
            case 1: {
                return;
            }
            case 27:
                return;
            case 41:
                break;
            default: {
                // Every key not listed replaces the host window. A value that is not a Window
                // throws ClassCastException.
                this.hostWindow = (Window) value;
            }
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        this.refreshView();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (this.scroller2 == null) {
            return;
        }
        if (!this.scroller2.isFinished()) {
            this.scroller2.computeScrollOffset();
            int x = this.scroller2.getCurrX();
            int y = this.scroller2.getCurrY();
            boolean moving = true;
            // Only the distance moved since the last frame is passed on, because scrollByDelta
            // adds it to what is already pending.
            if (x != this.lastScrollX || y != this.lastScrollY) {
                moving = this.scrollByDelta(x - this.lastScrollX, y - this.lastScrollY);
                this.invalidate();
                this.lastScrollX = x;
                this.lastScrollY = y;
            }
            if (!moving) {
                this.scroller2.forceFinished(true);
                return;
            }
        }
    }
    private int viewMode;
    private UndoEditManager backupDocument;
    private SimpleTextInputConnection caretHelper;
    /**
     * pendingScrollX and pendingScrollY collect X and Y scroll not yet applied. mPendingColumn and
     * pendingRow hold the clamped amounts currently being applied. All four are changed only while
     * holding the view's monitor.
     */
    private int pendingRow2;
    private ac scratchPointA = new ac();
    private ac scratchPointB = new ac();
    private j scratchSize = new j();
    private com.android.a.a.ae scratchRect = new com.android.a.a.ae();

    public int getRowHeight(int row) {
        return this.activeSheet.getRowsHeight(row, row, this.scaleFactor);
    }

    public int getRowsHeight(int startRow, int endRow) {
        // Rows past 1048575 are not summed. The range is inclusive, so startRow greater than endRow
        // gives 0. Rows 2..4 give the heights of rows 2, 3 and 4.
        if (endRow > 1048575) {
            endRow = 1048575;
        }
        int height = 0;
        int i = startRow;
        while (i <= endRow) {
            height += getRowHeight(i);
            i++;
        }
        return height;
    }

    public int getRowY(int flag, int y, boolean v) {
        if (y < 0) {
            return 0;
        }
        // y is capped at 1048576, so y << 1 cannot overflow.
        if (y > 1048576) {
            y = 1048576;
        }
        // With v set, panes 2 and 3 start below the split; the header size is added when either of
        // the two low flag bits is set. Other panes start at the view Y. With v clear,
        // getRegionSpan(flag) is used.
        int rows = v ? (flag == 2 || flag == 3) ? getSplitY() + ((this.sheetModel.getFlagBits() & 3) != 0 ? emo.ui.sizes.SheetSizes.fontSize : 0) : getViewY() : getRegionSpan(flag);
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
            offset += getRowsHeight(adjusted, y - 1);
        } else if (y < adjusted) {
            offset -= getRowsHeight(y, adjusted - 1);
        }
        // The cache is not updated for y at or below startOffset, or when y equals the anchor.
        if (y > startOffset && y != adjusted) {
            this.anchorOffsets[posFlag] = y;
            this.anchorOffsets[posFlag + 1] = offset;
        }
        return rows + offset;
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
            bottom1 = ((contentHeight - getRegionSpan(3)) + y1) + y2;
        } else if (configs[1] != null) {
            right1 = ((contentWidth - getColumnSize(1)) + x1) + y2;
            bottom1 = y0 + (contentHeight - getRegionSpan(1));
        } else if (configs[2] != null) {
            right1 = x0 + (contentWidth - getColumnSize(2));
            bottom1 = ((contentHeight - getRegionSpan(2)) + y1) + y2;
        } else {
            right1 = x0 + (contentWidth - getColumnSize(0));
            bottom1 = y0 + (contentHeight - getRegionSpan(0));
        }
        int[] rect = clipRect(0, 0, right1 + w, bottom1 + h, getLeft(), getTop(), getWidth(), getHeight());
        // clipRect yields {x, y, width, height}. Nothing is invalidated when it returns null.
        if (rect != null) {
            postInvalidate(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
        }
    }

    public void refreshScrollState(boolean clamp) {
        int curRow = this.activeSheet.getActiveRow(this.activeSheetIndex);
        int curCol = this.activeSheet.getActiveColumn(this.activeSheetIndex);
        // choice: the view's stored ranges and active cell (getRangesAt(view), as SheetCopier2 reads them) go to the cursor's selectRanges.
        this.cellCursor.selectRanges(this.activeSheet.getRangesAt(this.activeSheetIndex), curRow, curCol, clamp);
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
                int frozenOffsetX = this.pendingScrollX + this.mPendingColumn;
                int frozenOffsetY = this.pendingScrollY + this.pendingRow;
                int frozenLeftXOffset;
                int frozenLeftYOffset;
                int frozenTopYOffset;
                int bottomPaneXOffset;
                boolean measuring;
                if (!isMeasuring() && this.cellRenderer.drawSheetBase(g)) {
                    // Until the buffers are first built, they are rebuilt and redrawn at the current
                    // position, so every offset is zeroed and the panes draw at rest.
                    if (!this.bitmapsRebuilt) { // choice: rebuildBitmaps sets bitmapsRebuilt (first-commit piece .5); mHoldScroll (piece .13) is never set
                        rebuildBitmaps();
                        redrawAsync(true);
                        resetScrollState();
                        this.pendingScrollX = 0;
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
                        canvas.translate(this.frozenTopLeftRect.left - (this.cornerScrollX - this.cornerOffsetX), this.frozenTopLeftRect.top - (this.cornerScrollY - this.cornerOffsetY));
                        canvas.clipRect(0, 0, this.mTempRect5.width(), this.mTempRect5.height());
                        canvas.translate(-frozenLeftXOffset, -frozenLeftYOffset);
                        drawWrappedBitmap(canvas, this.backBitmap, this.mTempRect5, this.cornerSrcX, this.cornerSrcY);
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
                        // choice: the left pane scroll y is leftScrollY, which the twin passage (drawOverlays) reads
                        // at this step and the pane state restore writes; bufferState holds its slot between leftScrollX and
                        // bottomScrollX and nothing writes it.
                        canvas.translate(this.frozenLeftRect.left - (this.leftScrollX - this.leftOffsetX), this.frozenLeftRect.top - (this.leftScrollY - this.leftOffsetY));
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
                        canvas.translate(this.bottomEdgeRect.left - (this.edgeScrollX - this.edgeOffsetX), this.bottomEdgeRect.top - (this.edgeScrollY - this.edgeOffsetY));
                        canvas.clipRect(0, 0, this.bottomRightRect.width(), this.bottomRightRect.height());
                        canvas.translate(-frozenOffsetX, -frozenOffsetY);
                        drawWrappedBitmap(canvas, this.backBitmap, this.bottomRightRect, this.edgeSrcX, this.edgeSrcY);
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
                    // choice: drawHeaders takes (clip, X shift, Y shift): ColumnHeader.draw subtracts its int from headerX and RowHeaderBean.drawPane subtracts its int from y, as the pending X/Y scroll here
                    this.cellRenderer.drawHeaders(g, g.getClipBounds(), this.pendingScrollX, this.pendingScrollY);
                }
                if (measuring) {
                    // Cell overlays use the same per-pane offsets as the bitmaps so the two stay
                    // aligned. The last argument is the pane index, from 0 to 3.
                    if (this.hasFrozenLeft) {
                        drawClippedCells(g, this.frozenTopLeftRect, this.cornerScrollX, this.cornerScrollY, frozenLeftXOffset, frozenLeftYOffset, 0);
                    }
                    if (this.hasFrozenTop) {
                        drawClippedCells(g, this.frozenLeftRect, this.leftScrollX, this.leftScrollY, frozenOffsetX, frozenTopYOffset, 1); // choice: leftScrollY, as above
                    }
                    if (this.hasBottomPane) {
                        drawClippedCells(g, this.bottomLeftBounds, this.bottomScrollX, this.bottomScrollY, bottomPaneXOffset, frozenOffsetY, 2);
                    }
                    if (this.bottomEdgeVisible) {
                        drawClippedCells(g, this.bottomEdgeRect, this.edgeScrollX, this.edgeScrollY, frozenOffsetX, frozenOffsetY, 3);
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

    public int dismissCommentPopup() {
        // choice: the stored ranges are the sheet's merged ranges (2 = the selection is one merged area)
        Vector<CellRange> styles = this.activeSheet.getMergedRanges();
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
            w += getRowHeight(i);
            if (getRowHeight(i) != 0) {
                t = i;
            }
            if (w >= px) {
                return i;
            }
        }
        return t;
    }

    public int getColumnsWidth(int head, int tail) {
        // 16383 is the last index of 16384 columns. The sum is inclusive of both ends and uses
        // scaleFactor.
        if (tail > 16383) {
            tail = 16383;
        }
        return this.activeSheet.getColumnsWidth(head, tail, this.scaleFactor);
    }
    private int rcRangeFlag;
    private com.android.a.a.d.a affineTransform2D;
    private UndoEditManager equUndoManager;
    private int preSheetID;
    private int previousState;
    SheetSelectionHandler freezeDivider;
    private String currentSelectRange;
    private int activeSheetViewID;
    private SelectionBox corner;
    private RowHeaderBean rowHeader;
    private ColumnHeader columnHeader;
    private SheetTouchHandler eventProcessor;

    // Flag 0x20 stores the column's end pixel in the cache; with flag 0x10 a position past the
    // last column is marked by 0x40000000 in the result.
    public int getColumnAt(int flags, int pixel, boolean absolute) {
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
        int firstColumn = regionSettings != null ? regionSettings.getStartCol() : 0;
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
            boolean trailingHidden = activeSheet.areColumnsHiddenByDefault();
            int columnCount = activeSheet.getColumnCount();
            int lastIndex = columnCount - 1;
            // When the very last column is hidden, the count shrinks to the last visible index and
            // the tail is treated as hidden, so the scan stops there.
            if (lastIndex == 16383 && activeSheet.isColumnVisible(lastIndex)) {
                while (--lastIndex >= 0) {
                    if (!activeSheet.isColumnVisible(lastIndex)) {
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
        return !EditUndoHelper.isRCMode() ? CellTextUtil.formatCellRange(startRow, startCol, endRow, endCol) : CellRefFormatter.toRcRef(startRow, startCol, endRow, endCol);
    }

    public void deactivate(boolean paint) {
        this.eventProcessor.hideCopyPasteDialog();
        if (this.cellCursor != null) {
            this.rowHeader.setMultiSelect(false);
            this.columnHeader.setWholeColumnSelect(false);
            // Only a cursor in the selected state (bit 1) is moved to state -2 and repainted.
            if ((this.cellCursor.getSelectFlags() & 1) != 0) {
                this.cellCursor.updateSelectFlags(-2);
                if (paint) {
                    this.cellCursor.recomputeRects();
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
            this.workbook.getPasteManager().setEnabled(false); // choice: setActive read as setEnabled
        }
    }

    /**
     * Returns the first index whose running total of column widths reaches target; if all 16384
     * never reach it, the last index with a non-zero width, or 0 if there is none.
     */
    public int resolveSplitRegion(int target) {
        int result = 0;
        int width = 0;
        for (int index = 0; index < 16384; index++) {
            width += getColumnWidth(index);
            if (getColumnWidth(index) != 0) {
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
            size = getRegionSpan(pos);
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
    public int getRowAt(int flags, int pixel, boolean absolute) {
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
            boolean trailingHidden = activeSheet.areRowsHiddenByDefault();
            int rowCount = activeSheet.getRowCount();
            int lastIndex = rowCount - 1;
            if (lastIndex == 1048575 && activeSheet.isRowHidden(lastIndex)) {
                // Unlike the column search, the last visible row comes from one call; if none is
                // found, rowCount is left unchanged.
                int lastVisible = activeSheet.getPreviousVisibleRow(lastIndex);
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
        if (this.workbook.mergeAcross() && this.auditingListener != null) {
            for (int i = 0; i < size; ++i) {
                CellRange range = vector.elementAt(i);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int rowCount = range.getEndRow() - startRow + 1;
                int columnCount = range.getEndColumn() - startColumn + 1;
                FormulaTracer tracer = this.auditingListener;
                // This is the range's end row again; rows 3 to 5 give a count of 3 and an end of
                // 5.
                int endRow = rowCount + startRow - 1;
                int endColumn = columnCount + startColumn - 1;
                tracer.removeTracesInRange(startRow, startColumn, endRow, endColumn);
                this.auditingListener.removeTracesInArea(startRow, startColumn, endRow, endColumn);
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
     * scaleFactor and this method reuses it afterwards, even if scaleFactor changes.
     */
    public float getCachedSize(int index) {
        float[] sizes = this.cachedSizes;
        float size = sizes[index];
        if (size >= 0.0F) {
            return size;
        }
        return sizes[index] = activeSheet.getScaledWidth(index, scaleFactor);
    }

    public com.android.a.a.ae getCellBounds(int row, int column) {
        return getCellBounds(getActiveRegionViewID(), row, column, true);
    }

    public void updateView() {
        updateView(false);
    }

    /** Redraws the sheet: all panes again when full, else what changed. */
    public void updateView(boolean full) {
        if (full) {
            repaintAll();
        } else {
            refreshView();
        }
    }

    /** Activates the view and repaints its cursor and corner. */
    public void activate() {
        activate(true);
    }

    /** Deactivates the view and repaints its cursor and corner. */
    public void deactivate() {
        deactivate(true);
    }

    public void activate(boolean paint) {
        this.rowHeader.setMultiSelect(true);
        this.columnHeader.setWholeColumnSelect(true);
        // The cursor is selected only when status bit 8 is set and it is not already selected; as
        // in deactivate, bit 4096 suppresses validation.
        if ((this.statusFlags & 8) != 0 && (this.cellCursor.getSelectFlags() & 1) == 0) {
            this.cellCursor.updateSelectFlags(1);
            if ((this.statusFlags & 4096) == 0) {
                DataValidator.checkActiveCell(this);
            }
            if (paint) {
                this.cellCursor.recomputeRects();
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
        return this.editCell(row, col, extend, false);
    }

    public com.android.a.a.ac getActiveCell() {
        return new com.android.a.a.ac(this.cellCursor.getActiveRow(), this.cellCursor.getActiveColumn());
    }

    public int getActiveColumn() {
        return this.activeSheet.getActiveColumn(this.activeSheetIndex);
    }

    public int getActiveRegionViewID() {
        return this.sheetModel.getState();
    }

    public int getActiveRow() {
        return this.activeSheet.getActiveRow(this.activeSheetIndex);
    }

    public emo.book.model.SheetView getActiveSheet() {
        return this.activeSheet;
    }

    public int getActiveSheetIndex() {
        return this.workbook.getSheetIndex(this.activeSheet.getSheetIndex());
    }

    // ---- the panes' cells: each pane (region) keeps the first and last cell it shows ----

    private RegionSettings regionAt(int region) {
        return (RegionSettings) sheetModel.getChild(region);
    }

    /** The first row the pane shows. */
    public int getFirstRow(int region) {
        RegionSettings settings = regionAt(region);
        return settings == null ? 0 : settings.getStartRow();
    }

    /** The first column the pane shows. */
    public int getFirstColumn(int region) {
        RegionSettings settings = regionAt(region);
        return settings == null ? 0 : settings.getStartCol();
    }

    /** The last row the pane shows, partly shown rows included. */
    public int getLastRow(int region) {
        return getSplitSize(region);
    }

    /** The last column the pane shows, partly shown columns included. */
    public int getLastColumn(int region) {
        return getSplitBoundary(region);
    }

    public int getEndRow(int region) {
        return getLastRow(region);
    }

    public int getEndColumn(int region) {
        return getLastColumn(region);
    }

    public int getRowStart(int region) {
        return getFirstRow(region);
    }

    public int getColumnStart(int region) {
        return getFirstColumn(region);
    }

    public int getTopRow(int region) {
        return getFirstRow(region);
    }

    public int getLeftColumn(int region) {
        return getFirstColumn(region);
    }

    public int getRegionStartRow(int region) {
        return getFirstRow(region);
    }

    public int getRegionStartColumn(int region) {
        return getFirstColumn(region);
    }

    public int lastVisibleRow(int region) {
        return getLastRow(region);
    }

    public int lastVisibleColumn(int region) {
        return getLastColumn(region);
    }

    public int getLastVisibleRow(int region) {
        return getLastRow(region);
    }

    public int getRowEnd(int region) {
        return getLastRow(region);
    }

    // ---- cells of the active sheet ----

    public boolean hasCell(int row, int column) {
        return getCellValue(row, column) != null;
    }

    /** The merged range holding the cell, or null when the cell is not merged. */
    public CellRange getMergedRange(int row, int column) {
        return MergeUtil.getMergedRange(activeSheet, row, column);
    }

    public TextStyle getCellStyle(int row, int column) {
        return activeSheet.getCellStyle(row, column);
    }

    public boolean isRightToLeft() {
        return activeSheet != null && activeSheet.isRightToLeft();
    }

    public boolean isRtl() {
        return isRightToLeft();
    }

    /**
     * Makes the cell the active cell and the whole selection, and scrolls the pane so that it is
     * shown.
     */
    public void setActiveCell(int region, int row, int column) {
        activeSheet.setActiveCell(getActiveSheetViewID(), row, column);
        Vector<CellRange> ranges = new Vector<>();
        ranges.add(new CellRange(row, column, row, column));
        activeSheet.setSelectedRanges(ranges, true);
        selectCell(region, row, column);
        refreshView();
    }

    // ---- editing and drawing ----

    /** True while a cell of this view is being edited. */
    public boolean isEditing() {
        return editingSheet != null;
    }

    public boolean isCellEditing() {
        return isEditing();
    }

    /** Redraws the view with the sheet's current content. */
    public void refreshView() {
        dataChanged = true;
        postInvalidate();
    }

    public int getActiveSheetViewID() {
        return this.activeSheetIndex;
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
        // choice: borderDrawer, the draw view this view creates (see onRangeChanged).
        if (this.borderDrawer != null && this.borderDrawer.isChartEditing()) {
            chartMediator = this.borderDrawer.getChartMediator();
            if (chartMediator == null) {
                chartMediator = this.mediator;
            }
        } else {
            chartMediator = this.mediator;
        }

        return chartMediator;
    }

    public CellRange[] getChartRange() {
        return this.chartDataArea;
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
            height = this.columnHeader.getRowHeightForZoom(scaleFactor);
        }
        return height;
    }

    public SelectionBox getCorner() {
        return this.corner;
    }

    public com.android.a.a.ac getCurrViewOffsetXY() {
        RegionSettings[] regionSettings = this.sheetModel.getCells();
        RegionSettings firstRegion = regionSettings[0];
        int[] offsets = this.getScrollState((int[]) null);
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
        return this.activeColumn;
    }

    public int getEditingRow() {
        return this.activeRow;
    }

    public Sheet getEditingSheet() {
        return this.editingSheet;
    }

    public UndoManager getEquUndoManger() {
        return this.backupDocument; // choice: the second undo manager, which clearUndoHistory (call 34) creates; equUndoManager is never set
    }

    public SheetTouchHandler getEventProcessor() {
        return this.eventProcessor;
    }

    public CellGrid getFilterPanel() {
        return this.sheetModel2;
    }

    public int[] getFormulaSelectSheets() {
        // Starts as a one-sheet range whose first and last IDs are both the active sheet.
        if (this.formulaSelectSheets == null) {
            this.formulaSelectSheets = new int[]{this.activeSheet.getSheetIndex(), this.activeSheet.getSheetIndex()};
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

    /** Takes the controller of the sheet's drawing objects and adds its drawing view. */
    public void setMediator(SheetMediator mediator) {
        this.mediator = mediator;
        attachDrawView(mediator);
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
            rowEnds.add(Integer.valueOf(this.activeSheet.getRowLastColumn(row)));
        }

        // The widest row's used width (a count) replaces the used area's last column; the column
        // loop below covers every used column.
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
        return this.activeSheetIndex2; // choice: the edit's sheet id, kept while a formula selection changes sheets; preSheetID is never set
    }

    public int getRCRangeFlag() {
        return this.rcRangeFlag;
    }
    private CellSelector selectBorder;
    protected CellCache gridRenderer2;
    private SheetTouchHandler touchHandler;



    /**
     * This returns the internal array itself, so changes by callers reach this view.
     */
    public int[] getTrueColumns() {
        return columnCache;
    }

    public boolean getRangeName() {

        // This returns false when shapes are selected, when the book has no names, or when any
        // selected range has no name. In that last case it returns before the formula bar is
        // touched.
        if (!(((SheetMediator) activeSheet.getShapeMediator()).getSelectedObjects().length > 0) && workbook.getNamedVector() != null) {
            Vector<String> nameList = new Vector<>();
            Vector<CellRange> vSelects = getSelectVector();
            // choice: the merged blocks; a selection equal to a named range is found by getRangeName above.
            Vector<CellRange> vNamedRange = activeSheet.getMergedRanges();
            int namdRangesSize = vNamedRange == null ? 0 : vNamedRange.size();
            NamedRangeManager manager = NamedRangeManager.getManager(workbook);
            for (int k = 0; k < vSelects.size(); k++) {
                CellRange range = vSelects.get(k);
                String rangeName = null;
                if (manager != null) {
                    rangeName = manager.getRangeName(activeSheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
                }
                if (rangeName == null) {
                    // A selection equal to a merged block is named by its top-left cell
                    boolean isNamed = false;
                    for (int n = 0; n < namdRangesSize; n++) {
                        CellRange namedRange = vNamedRange.get(n);

                        int nRow = namedRange.getStartRow();
                        int nCol = namedRange.getStartColumn();
                        int nEndR = namedRange.getEndRow();
                        int nEndC = namedRange.getEndColumn();
                        if (nRow == range.getStartRow() && nCol == range.getStartColumn() && nEndR == range.getEndRow() && nEndC == range.getEndColumn()) {
                            isNamed = true;
                            break;
                        }
                    }
                    if (isNamed) {
                        if (manager != null) {
                            rangeName = manager.getRangeName(activeSheet, range.getStartRow(), range.getStartColumn(), range.getStartRow(), range.getStartColumn());
                        }
                    }
                }
                // One unnamed range in a multi-range selection drops the whole name display, so
                // nameList ends up with one name for every selected range.
                if (rangeName == null) {
                    return false;
                }
                else {
                    nameList.add(rangeName);
                }
            }

            int size = nameList.size();
            // While editing, the name is shown with the sheet prefix. With several names, they are
            // sorted with CharCodes.sort and only the first is shown.
            if (getSsMainControl().isEditing()) {
                if (size == 1) {
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(selectRange.getSheetPrefix().concat(nameList.get(0)));
                } else if (size > 0) {
                    String[] temp2 = new String[size];
                    System.arraycopy(nameList.toArray(), 0, temp2, 0, size);
                    CharCodes.sort(temp2);
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(selectRange.getSheetPrefix().concat(temp2[0]));
                } else {
                    // An empty selection leaves the address as it is but still reports success.
                    return true;
                }
            } else {
                if (size == 1) {
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(nameList.get(0));
                } else if (size > 0) {
                    String[] temp2 = new String[size];
                    System.arraycopy(nameList.toArray(), 0, temp2, 0, size);
                    CharCodes.sort(temp2);
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(temp2[0]);
                } else {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    public RowHeaderBean getRowHeader() {
        return rowHeader2;
    }

    public int getRowHeaderWidth() {
        // The row header takes no width in full screen, when hidden, or before it exists.
        if(MainApp.getInstance().isFullScreen()) return 0;
        if (this.sheetModel.isRowHeaderVisible()) {
            return rowHeader2 != null ? rowHeader2.getWidth(scaleFactor) : 0;
        }
        else {
            return 0;
        }
    }

    public IYozoApplication.AppScrollInterface getScrollInterface() {
        return mScrollInterface;
    }

    public CellSelector getSelectBorder() {
        return selectBorder;
    }

    public SelectionManager getSelectRange() {
        // The selection manager is created on first use, so this never returns null.
        if (selectRange == null) {
            selectRange = new SelectionManager(this);
        }
        return selectRange;
    }

    public int[] getSelectSheetsID() {
        return tabBar.getSheetsModel().getSelectedSheets();
    }

    public Vector<CellRange> getSelectVector() {
        return activeSheet.getSelectionRanges();
    }

    public VChart getSheetChart() {
        return chartView;
    }

    public SheetTabBar getSheetTabBar() {
        return tabBar;
    }

    public int getSheetViewEndX() {
        int leftSplitW = 0;
        if (sheetModel.getCells()[1] != null) {
            // Bits 0x3 of the freeze type add the divider width. The right end is the split or
            // view X plus the extent of pane 1 on axis 0.
            if ((getSplitFreezeType() & 3) != 0) {
                leftSplitW = SheetSizes.dividerWidth;
            }

            // 是拆分状态
            if (getSplitX() != 0) {
                leftSplitW += getSplitX();
            }
            else {
                leftSplitW += getViewX();
            }

            // With a split of 200, a divider D and an extent of 300, this returns 200 + D + 300.
            return leftSplitW + getCellExtent(0, 1);
        }
        else {
            // With no pane 1, leftSplitW is still 0, so only viewX plus pane 0's extent counts.
            return leftSplitW + getViewX() + getCellExtent(0, 0);
        }
    }

    public int getSheetViewEndY() {

        int topSplitH = 0;
        if (sheetModel.getCells()[2] != null) {

            // The vertical version works the same, using pane 2 and the extent on axis 1.
            if ((getSplitFreezeType() & 3) != 0) {
                topSplitH = SheetSizes.dividerWidth;
            }
            if (getSplitY() != 0)
                topSplitH += getSplitY();
            else
                topSplitH += getViewY();


            return topSplitH + getCellExtent(1, 2);
        }
        return topSplitH + getViewY() + getCellExtent(1, 0);
    }

    public ObjectLayout getSheetViewModel() {
        return sheetModel;
    }

    public boolean getShowCircleCell(){
        return activeSheet.isShowCircleCell();
    }
    public Object[] getSolidAndVChart() {
        // Index 0 is the selected editable object and index 1 is its chart. In dialog mode only a
        // chart being edited is returned, with a null object.
        if (showDialogAtSelection()) {
            if (getSsMainControl().getEditingObject() instanceof VChart) {
                return new Object[]{null, getSsMainControl().getEditingObject()};
            }
            else {
                return null;
            }
        }

        EditableObject[] selected = mediator.getSelectedObjects();
        if (selected != null && selected.length == 1) {
            // Only a single selected object of type 3 that holds a ChartObject yields a result.
            if (selected[0].getType() == 3 && selected[0].getDataObject() instanceof ChartObject) {
                ChartObject chartObj = (ChartObject) selected[0].getDataObject();
                return new Object[]{selected[0], chartObj.getChart()};
            }
        }
        return null;
    }

    public int getSplitFreezeType() {
        return sheetModel.getFlagBits();
    }

    public int getSplitOffsetX() {
        return sheetModel.getSplitOffsetX();
    }

    public int getSplitOffsetY() {
        return sheetModel.getSplitOffsetY();
    }

    public int getSplitX() {
        // The split X is cached in cachedRow and returned as is while cachedRow is zero or more,
        // so it stays stale until cachedRow is set back to a negative value.
        if (cachedRow >= 0) {
            return cachedRow;
        }
        int splitX = sheetModel.getScaledWidth();
        // When a freeze bit (0x0c) is set, the split column is turned into pixels: viewX plus the
        // widths of columns from pane 0's start column up to the split column. With viewX 40,
        // start column 2, split column 5 and widths of 64, that is 40 + 3 * 64 = 232.
        if ((sheetModel.getFlagBits() & 0x0c) != 0) {
            int columnID = ((RegionSettings) sheetModel.getChild(0)).getStartCol();
            // A split column at or before the first visible column means no visible split, so 0 is
            // cached.
            if (splitX <= columnID) {
                return cachedRow = 0;
            }

            int xx = sheetModel.getViewX();
            for (int k = columnID; k < splitX; k++) {
                xx += getColumnWidth(k);
            }

            splitX = xx;
        }

        return cachedRow = splitX;
    }

    public int getSplitY() {
        // The split Y is cached in cachedColumn, the same way as getSplitX uses cachedRow.
        if (cachedColumn >= 0) {
            return cachedColumn;
        }
        int splitY = sheetModel.getScaledHeight();
        // Frozen rows are turned into pixels the same way: viewY plus the heights of rows from
        // pane 0's start row up to the split row.
        if ((sheetModel.getFlagBits() & 0x0c) != 0) {
            int rowID = ((RegionSettings) sheetModel.getChild(0)).getStartRow();
            if (splitY <= rowID) {
                return cachedColumn = 0;
            }

            int yy = sheetModel.getViewY();
            for (int k = rowID; k < splitY; k++) {
                yy += getRowHeight(k);
            }

            splitY = yy;

        }
        return cachedColumn = splitY;
    }

    public SheetController getSsMainControl() {
        return MainApp.getInstance().getMainControl().getSsMainControl();
    }

    public int getStatusFlags() {
        return this.statusFlags;
    }


    public int getTabFirstSheet() {
        return ((WorkBook) workbook).getBookViewModel(activeSheetIndex).getCount();
    }

    public int getTableType() {
        return containerType;
    }

    public UndoManager getTextUndoManger() {
        return document;
    }

    public SheetPainter getUI() {
        return cellRenderer;
    }

    public SplitBar getVSplitDivider() {
        return vSplitDivider;
    }

    public ArrayHolder getValidateAddress() {
        return ((emo.ss1.SheetView) activeSheet).getAuditingHolder();
    }

    public int getViewHeight() {
        return sheetModel.getViewHeight();
    }

    public int getViewWidth() {
        return sheetModel.getViewWidth();
    }

    public int getViewX() {
        return sheetModel.getViewX();
    }

    public int getViewY() {
        return sheetModel.getViewY();
    }

    public float getZoom() {
        // choice: the view zoom is the one resetCaches works out from the layout zoom and the
        // sheet scale (scaleFactor), just before it empties cachedSizes, the sizes cached at that
        // zoom; nothing writes baseZoom, so every size was taken at zoom 0.
        return scaleFactor;
    }

    public int getColumnWidth(int column) {
        // 列号范围 0..16383
        if (column >= 0 && column <= 16383) {

            // cachedSizes must hold at least 16384 entries, one per valid column.
            float prefer = cachedSizes[column];
            // A negative cached size means the width is not cached yet. Sizes are rounded
            // half up, so 12.5 gives 13.
            if (prefer >= 0) {
                return (int) (prefer + .5f);
            }
            // 没有指定宽度，返回默认的宽度
            return (int) (getCachedSize(column) + .5f);

        } else {
            // Columns outside 0..16383 report a width of 0.
            return 0;
        }
    }

    public  Object getCellValue(int row, int column) {
        return activeSheet.getCellValue(row, column);
    }

    public void updateFocusState() {
        // There are three cases when no shape is selected: a chart sheet, an edit in progress on
        // another sheet or view, and plain cell selection.
        if (!(((SheetMediator) activeSheet.getShapeMediator()).getSelectedObjects().length > 0)) {
            if (activeSheet.isChartSheet()) {
                if (getSsMainControl().isEditing()) {
                    borderDrawer.setDrawBorder(false);
                } else {
                    borderDrawer.setDrawBorder(true);
                }
                selectBorder.updateSelectFlags(4);
                rowHeader2.setActive(false);
                colHeader.setActive(false);
                selectionBox.setActive(false);
                refreshScrollState(false);
                getSsMainControl().setInputText("");

                EditorController chartController = getChartMediator();
                boolean flag;

                if (chartController != null && chartController instanceof ChartController) {
                    ((ChartObjectList) chartController.getModel()).loadFromSheet();
                    EditableObject[] editbles = chartController.getSelectedObjects();
                    if (!chartController.getView().isEditing() && editbles == null) {
                        flag = true;
                    } else {
                        chartController.synchronizeState(editbles);
                        flag = false;
                    }
                    // 这里处理关于选中的情况
                    if (editbles != null && editbles.length == 1 && editbles[0].getType() == 3
                            && editbles[0].getDataObject() instanceof ChartObject) {
                        ChartObject chartObj = (ChartObject) editbles[0].getDataObject();
                        int selectedIndex = chartObj.getChart().getSelectItem();
                        // A selected chart item (index 0 or more, or -2) or a chart in edit keeps
                        // the chart object from being marked as selected.
                        if(selectedIndex >=0 || selectedIndex == -2 || chartObj.isEditing()){
                            chartController.setObjectSelected(false);
                        }else {
                            chartController.setObjectSelected(true);
                        }
                    }
                    if (editbles == null && chartView != null) {
                        EditableObject[] e = chartView.getChartMediator().getSelectedObjects();
                        if (e != null) {
                            chartView.getChartMediator().synchronizeState(e);
                            flag = false;
                        }
                    }

                    // 是否可编辑
                    if(!AppSettings.isReadOnlyDoc())
                        chartController.deSelectAll();
                } else if (activeSheet.isChartSheet()) {
                    flag = (chartView == null || chartView.getSelectItem() >= 0);
                } else {
                    flag = true;
                }

                // flag is true only when nothing in the chart is selected or being edited. The
                // auto-shape state is then refreshed as editing.
                if (flag) {
                    SelectionAttrs attrs = new SelectionAttrs(mediator);
                    attrs.setEditing(true);
                    MainApp.getInstance().getMainControl().getAutoShapeManager()
                            .update(new int[]{32}, attrs);
                }
                // The global protection state follows the active sheet: 1 if protected, else 0.
                ViewSettings.protectedState = (activeSheet.isProtected()) ? 1 : 0;
            } else if (getSsMainControl().isEditing()
                    && (getSsMainControl().getEditingSheetIndex() != activeSheet.getIndex()
                    || getSsMainControl().getEditingViewId() != getActiveSheetViewID())) {
                // The edit belongs to another sheet or view, so headers and the selection box are
                // turned off here and the range selection is not reset.
                selectBorder.updateSelectFlags(-6);
                rowHeader2.setActive(false);
                colHeader.setActive(false);
                selectionBox.setActive(false);
                refreshScrollState(false);
                if (!showDialogAtSelection()) {
                    refreshSelection();
                }
            } else {
                if (getSsMainControl().isEditing()) {
                    borderDrawer.setDrawBorder(false);
                } else {
                    borderDrawer.setDrawBorder(true);
                }
                // Mode -5 is set before mode 1, and this order is kept on every normal refresh.
                selectBorder.updateSelectFlags(-5);
                selectBorder.updateSelectFlags(1);
                rowHeader2.setActive(true);
                colHeader.setActive(true);
                selectionBox.setActive(true);
                refreshScrollState(false);
                CellRange[] addresses = sheetModel.getRowRefs();
                // While a cell is being edited, the range selection is not replaced by the model's
                // ranges.
                if (!getSsMainControl().isEditing()) {
                    selectRange.setRanges(addresses);
                }
                // In reference mode, the current selection is added as a formula reference on the
                // active sheet.
                if (getSsMainControl().getReferenceMode() != 0) {
                    getSsMainControl().addReferences(getSelectVector(), activeSheet);
                }
                this.requestFocus();
                if (!showDialogAtSelection()) {
                    refreshSelection();
                }
            }

            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(2);
            }
            mediator.setObjectSelected(false);
        } else {
            EditableObject[] selectedObjs = mediator.getSelectedObjects();
            if (getSsMainControl().isEditing()) {
                this.borderDrawer.setDrawBorder(false);
                clearRangeSelection();
                this.requestFocus();
            } else {
                this.borderDrawer.setDrawBorder(true);
                // A single chart (type 3) that is not in object-select mode puts the border drawer
                // into chart edit.
                if (selectedObjs != null && selectedObjs.length == 1) {
                    if (selectedObjs[0].getType() == 3) {
                        if (!mediator.isObjectSelect()) {
                            borderDrawer.setChartEdit(true);
                        }
                    }
                }
                mediator.synchronizeState(selectedObjs);
                // Focus goes to the border drawer when shapes are selected and no edit is running;
                // during an edit it stays on this view.
                this.borderDrawer.requestFocus();
            }
            selectBorder.updateSelectFlags(-6);
            rowHeader2.setActive(false);
            colHeader.setActive(false);
            selectionBox.setActive(false);
            refreshScrollState(false);
            CellRange[] addresses = sheetModel.getRowRefs();
            if (!getSsMainControl().isEditing()) {
                selectRange.setRanges(addresses);
            }
            selectRange.update();
            if(selectedObjs != null && selectedObjs.length == 1 && selectedObjs[0].getType() == 3 && selectedObjs[0].getDataObject() instanceof ChartObject){
                ChartObject chartObj = (ChartObject) selectedObjs[0].getDataObject();
                int selectedIndex = chartObj.getChart().getSelectItem();
                if(selectedIndex>=0 || selectedIndex == -2 || chartObj.isEditing()){
                    mediator.setObjectSelected(false);
                }else {
                    mediator.setObjectSelected(true);
                }
            }
        }

        if (selectionBox != null) {
            // The corner box is highlighted when the whole sheet is selected, whatever branch ran
            // (as the range update does with the same box and selector).
            selectionBox.updateFocus(this.selectBorder.isWholeSheetSelected());
        }
    }

    public void closeView(boolean cancel) {
        DataValidator.refreshValidation(this, false);
        AutoShapeDefaults.clear();
        // A cancelled close still refreshes validation and clears the auto-shape defaults, but
        // does not dispose the view.
        if (!cancel) {
            dispose();
        }
    }

    public int getFrozenCount(int type) {
        if (type == 1) {
            return activeSheet.getVerticalFrozenCount();
        } else if (type == 0) {
            return activeSheet.getHorizontalFrozenCount();
        }
        // Types other than 0 (horizontal) and 1 (vertical) give -1.
        return -1;
    }

    public void updateAuditing(int direction, int level) {
        // The tracer is created and registered with the workbook only once; later calls reuse it.
        if (auditingListener == null) {
            auditingListener = new FormulaTracer(this);
            workbook.addAuditingListener(auditingListener);
        }
        auditingListener.trace(direction, level);
    }




    /**
     * Places and sizes the edit box over the cell being edited. It grows into neighbouring columns
     * and rows until the content fits, then clips to the pane region. When bool is true all text
     * is selected. Every exit path that lays out the editor stores bool as the editor's tag.
     */
    public void layoutEditor(boolean bool) {
        int activeSheetViewId = getActiveRegionViewID();
        int editingRow = getEditingRow();
        int editingColumn = getEditingColumn();
        DocumentSaver saver = workbook.getMainSave();
        boolean saveEnabled = saver.isSaveEnabled();
        // Saving stays off while the editor is resized and styled. The finally block below must
        // stay paired with this line.
        saver.setSaveEnabled(false);
        try {
            ControlObject control = MainApp.getInstance().getMainControl().getSsMainControl().getActiveControl();
            // Only a SheetCellEditor is laid out. Any other control, or none, returns at once, and
            // the finally block still restores saving.
            if (control == null || !(control instanceof SheetCellEditor)) {
                return;
            }
            SheetCellEditor sc = (SheetCellEditor) control;
            TextEditor textEditor = sc.getEditBox();
            STWord wordView = textEditor.getEWord();
            int[] location = new int[2];
            wordView.getLocationInWindow(location);
            // A negative window location means the editor is not yet on screen, so nothing is laid
            // out.
            if (location[0] < 0 || location[1] < 0) {
                return;
            }
            CellRange range = SheetLayoutUtil.findRangeAt(this.activeSheet, editingRow, editingColumn);
            // For a merged range in a sheet whose pane flags have bits 12 set, the region is
            // looked up from the range's start cell instead of the active region.
            if (range != null && (this.activeSheet.getPaneFlags(this.activeSheetIndex) & 12) != 0) {
                activeSheetViewId = SheetLayoutUtil.getFreezeRegion(this, true, range.getStartColumn(), range.getStartRow());
            }
            // Falls back to the workbook's standard attribute when the cell has none of its own.
            TextStyle old = AttrOps.getLibAttr(this.workbook.getLibSet(), this.activeSheet, editingRow, editingColumn);
            if (old == null) {
                old = this.workbook.getStandardAttribute();
            }
            // the editor is hidden when the edited rows or columns are hidden
            boolean hidden = false;
            // A single cell counts as hidden when its row is hidden. A merged range counts as
            // hidden only when both its first and last rows are hidden.
            if (range == null) {
                if (this.activeSheet.isRowHidden(editingRow)) {
                    hidden = true;
                }
            } else if (this.activeSheet.isRowHidden(range.getEndRow()) && this.activeSheet.isRowHidden(range.getStartRow())) {
                hidden = true;
            }
            if (hidden || range != null && this.activeSheet.isColumnVisible(range.getEndColumn()) && this.activeSheet.isColumnVisible(range.getStartColumn())) {
                // A hidden editor still gets the selection and tag, so its state matches the
                // visible case.
                wordView.setVisibility(android.view.View.INVISIBLE);
                if (bool) {
                    // The full long range selects the whole text regardless of its length.
                    wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                }
                wordView.setTag(bool);
                return;
            }
            j dimension = wordView.getUI().measure((View) wordView);
            STAttrStyleManager attributeStyleManager = wordView.getDocument().getAttributeStyleManager();
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            int dim = (int) dimension.b() - 7;
            // wrapped text turned by an angle other than 0, 90 or -90 degrees
            if (old.keepTogether && (old.leading != 0 && old.leading != 90 && old.leading != -90)) {
                dim = SheetLayoutUtil.getColumnWidthForRender(this.activeSheet, editingRow, editingColumn, false);
            }
            int convertedHeight = (int) dimension.a() - 1;
            ae cellRect = this.getCellBounds(activeSheetViewId, editingRow, editingColumn, true);
            int lastColumn = getLastColumn(activeSheetViewId);
            int lastRow = getLastRow(activeSheetViewId);
            if (range != null) {
                cellRect.c = this.getColumnsWidth(range.getStartColumn(), Math.min(range.getEndColumn(), lastColumn));
                cellRect.d = this.getRowsHeight(range.getStartRow(), Math.min(range.getEndRow(), lastRow));
            }
            ae regionRect = this.getRegionBounds(activeSheetViewId);
            int regionWidth = regionRect.c;
            int regionHeight = regionRect.d;
            // The editor is never shorter than the cell.
            if (convertedHeight <= cellRect.d) {
                convertedHeight = cellRect.d;
            }
            boolean paneSplit = this.activeSheet.getSplitType(this.activeSheetIndex) != 0;
            if (paneSplit && (cellRect.a <= 0 || cellRect.b <= 0)) {
                cellRect.a = -dimension.a;
                cellRect.b = -convertedHeight;
            }
            Object editingValue = this.getCellValue(editingRow, editingColumn);
            // 0: number, 1: boolean, 2: anything else
            int valueKind = !(editingValue instanceof Double) && !(editingValue instanceof Long) ? (editingValue instanceof Boolean ? 1 : 2) : 0;
            // Every position used below is taken after this offset is subtracted.
            int[] cellOffset = this.getCellOffset();
            cellRect.a -= cellOffset[0];
            cellRect.b -= cellOffset[1];
            // The left-aligned path also takes type 0 when the value is neither a number nor a
            // boolean.
            if (old.type == 1 || old.type == 4 || old.type == 0 && valueKind == 2 || old.type == 5) {
                // left aligned: the editor grows to the right
                if (range != null) {
                    // A merged range that runs past the region's right edge takes the full region
                    // width, and column growth is skipped.
                    if (cellRect.a + this.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) > regionRect.a + regionWidth) {
                        float totalHeight = this.getRowsHeight(range.getStartRow(), Math.min(range.getEndRow(), lastRow)) + 2.0f * this.getZoom();
                        // The loop has an empty body and grows the height by one row at a time
                        // below the range end until it covers the content height or reaches
                        // lastRow. With 20 px rows, zoom 1, one merged row and a content height of
                        // 50, the total goes 22, 42, 62. The editor height is then 60.
                        for (int k = 0; convertedHeight > totalHeight && range.getEndRow() + k < lastRow;
                                k++, totalHeight += (float) this.getRowHeight(range.getEndRow() + k)) {
                        }
                        // Removes the 2 * zoom padding that was added only for the comparison in
                        // the loop.
                        int editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                        if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                            editorHeight = regionRect.b + regionHeight - cellRect.b;
                        }
                        wordView.setBounds(cellRect.a, cellRect.b, regionWidth - 1, editorHeight - 1);
                        ContentTypeUtil.applySectionSize(attributeStyleManager, attrs,
                                (regionRect.a + regionWidth - cellRect.a - 1) / this.getZoom(), (editorHeight - 1) / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                        textEditor.ssVerticalAlign();
                        if (bool) {
                            wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                        }
                        wordView.setTag(bool);
                        return;
                    }
                }
                int extraColumns = 0;
                int endColumn;
                // Counts how many columns to the right are needed before their width reaches dim.
                // If the count passes lastColumn, the step back below keeps the end inside the
                // pane.
                while (extraColumns <= lastColumn) {
                    if (range == null) {
                        if (dim < this.getColumnsWidth(editingColumn, editingColumn + extraColumns)) break;
                    } else if (dim < this.getColumnsWidth(editingColumn, range.getEndColumn() + extraColumns)) break;
                    ++extraColumns;
                }
                endColumn = editingColumn + extraColumns;
                if (endColumn > lastColumn) {
                    --extraColumns;
                }
                boolean keepTogether = old.isKeepTogether();
                int editorWidth;
                // Wrapped, unrotated text and type 5 never spill into neighbouring columns.
                if (keepTogether && old.leading == 0 || old.type == 5) {
                    editorWidth = range != null ? cellRect.c : getColumnsWidth(editingColumn, editingColumn);
                } else if (range != null) {
                    editorWidth = extraColumns == 0 ? getColumnsWidth(editingColumn, range.getEndColumn()) : getColumnsWidth(editingColumn, range.getEndColumn() + extraColumns);
                } else {
                    editorWidth = endColumn >= lastColumn ? getColumnsWidth(editingColumn, lastColumn) : getColumnsWidth(editingColumn, endColumn);
                }
                if (cellRect.a + editorWidth > regionRect.a + regionWidth) {
                    editorWidth = regionRect.a + regionWidth - cellRect.a;
                }
                float totalHeight;
                if (range != null) {
                    totalHeight = getRowsHeight(range.getStartRow(), Math.min(range.getEndRow(), lastRow)) + 2.0f * this.getZoom();
                    for (int k = 0; convertedHeight > totalHeight && range.getEndRow() + k < lastRow;
                            k++, totalHeight += (float) this.getRowHeight(range.getEndRow() + k)) {
                    }
                } else {
                    totalHeight = 2.0f * this.getZoom() + (float) getRowHeight(editingRow);
                    for (int k = 0; convertedHeight > totalHeight && editingRow + k < lastRow;
                            k++, totalHeight += (float) this.getRowHeight(editingRow + k)) {
                    }
                }
                int editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                // A grown height within 2 px of the cell height falls back to the cell's own
                // height.
                if (editorHeight <= cellRect.d + 2) {
                    wordView.setBounds(cellRect.a, cellRect.b, editorWidth - 1, cellRect.d - 1);
                    ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, editorWidth / this.getZoom(), cellRect.d / this.getZoom());
                } else {
                    if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                        editorHeight = regionHeight + regionRect.b - cellRect.b;
                    }
                    wordView.setBounds(cellRect.a, cellRect.b, editorWidth - 1, editorHeight - 1);
                    ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, editorWidth / this.getZoom(), editorHeight / this.getZoom());
                }
                textEditor.setSectionAttrs(attrs);
                // When the edited column is hidden, the caret is hidden and scrolling stops, but
                // the editor keeps its bounds.
                if (this.activeSheet.isColumnVisible(editingColumn)) {
                    wordView.getCaret().setVisible(false);
                    this.stopScroll();
                }
            } else if (old.type == 2 || old.type == 7 || valueKind == 1 || old.type == 6) {
                // centered: the editor grows to both sides
                if (old.isKeepTogether()) {
                    int editorHeight;
                    if (range != null) {
                        int endRow = Math.min(range.getEndRow(), lastRow);
                        float totalHeight = this.getRowsHeight(range.getStartRow(), endRow) + 2.0f * this.getZoom();
                        for (int k = 0; convertedHeight > totalHeight && endRow + k < lastRow;
                                k++, totalHeight += (float) this.getRowHeight(range.getEndRow() + k)) {
                        }
                        editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                    } else {
                        float totalHeight = 2.0f * this.getZoom() + (float) getRowHeight(editingRow);
                        for (int k = 0; convertedHeight > totalHeight && editingRow + k < lastRow;
                                k++, totalHeight += (float) this.getRowHeight(editingRow + k)) {
                        }
                        editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                    }
                    if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                        editorHeight = regionHeight + regionRect.b - cellRect.b;
                    }
                    // The height is reduced by one here, so the setBounds calls below pass it
                    // unchanged.
                    --editorHeight;
                    if (range != null) {
                        int maxWidth;
                        int left = this.getColumnX(activeSheetViewId, range.getStartColumn(), true);
                        maxWidth = (int) (textEditor.getMaxWidth() * this.getZoom());

                        if (maxWidth + left > regionRect.a + regionWidth) {
                            maxWidth = regionRect.a + regionWidth - left;
                        }
                        wordView.setBounds(left, cellRect.b, maxWidth - 1, editorHeight);
                        ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, maxWidth / this.getZoom(), editorHeight / this.getZoom());
                    } else {
                        int maxWidth = (int) (textEditor.getMaxWidth() * this.getZoom());
                        int left = this.getColumnX(activeSheetViewId, editingColumn, true);

                        wordView.setBounds(left, cellRect.b, maxWidth - 1, editorHeight);
                        ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, (maxWidth - 1) / this.getZoom(), editorHeight / this.getZoom());
                    }
                    textEditor.setSectionAttrs(attrs);
                    textEditor.ssVerticalAlign();
                    if (bool) {
                        wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                    }
                    wordView.setTag(bool);
                    return;
                }
                int firstColumn = getFirstColumn(activeSheetViewId);
                if (range != null) {
                    int endRow = Math.min(range.getEndRow(), lastRow);
                    float totalHeight = this.getRowsHeight(range.getStartRow(), endRow) + 2.0f * this.getZoom();
                    int extraRows;
                    for (extraRows = 0; convertedHeight > totalHeight && endRow + extraRows < lastRow;
                            extraRows++, totalHeight += (float) this.getRowHeight(range.getEndRow() + extraRows)) {
                    }
                    int editorHeight = this.getRowsHeight(range.getStartRow(), endRow + extraRows);
                    if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                        editorHeight = regionRect.b + regionHeight - cellRect.b;
                    }
                    int startColumn = range.getStartColumn();
                    int endColumn = range.getEndColumn();
                    // Hidden leading columns of the range are skipped, so the left edge lands on
                    // the first visible one.
                    while (activeSheet.isColumnVisible(startColumn)) {
                        ++startColumn;
                    }
                    // The left edge is never placed before the region's first column.
                    int left = this.getColumnX(activeSheetViewId, Math.max(firstColumn, startColumn), true);
                    if (this.getColumnsWidth(startColumn, endColumn) + left > regionRect.a + regionWidth) {
                        int maxWidth = (int) (textEditor.getMaxWidth() * this.getZoom());
                        if (left + maxWidth > regionRect.a + regionWidth) {
                            maxWidth = regionRect.a + regionWidth - left;
                        }
                        wordView.setBounds(left, cellRect.b, maxWidth - 1, editorHeight - 1);
                        ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, maxWidth / this.getZoom(), (editorHeight - 1) / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                        textEditor.ssVerticalAlign();
                        if (bool) {
                            wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                        }
                        wordView.setTag(bool);
                        return;
                    }
                    // The first branch applies when the range has less room on its left than on
                    // its right within the pane. The spread there is limited by startColumn.
                    if (startColumn - firstColumn < lastColumn - endColumn) {
                        int fromColumn = startColumn < firstColumn ? firstColumn : startColumn;
                        int spread = 0;
                        // Widens by one column on each side at a time until the span covers dim.
                        while (spread < startColumn && dim > this.getColumnsWidth(fromColumn - spread, endColumn + spread)) {
                            ++spread;
                        }
                        int editorWidth;
                        if (old.keepTogether) {
                            editorWidth = this.getColumnsWidth(startColumn, endColumn);
                            wordView.setBounds(this.getColumnX(activeSheetViewId, startColumn, true) + 1, cellRect.b, editorWidth - 2, editorHeight);
                        } else {
                            int leftColumn = fromColumn - spread;
                            if (leftColumn > firstColumn) {
                                // Moves further left past hidden columns, so the editor does not
                                // start inside a hidden column.
                                while (activeSheet.isColumnVisible(leftColumn)) {
                                    --leftColumn;
                                }
                                editorWidth = this.getColumnsWidth(leftColumn, endColumn + spread);
                                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                                }
                                wordView.setBounds(this.getColumnX(activeSheetViewId, leftColumn, true), cellRect.b, editorWidth - 1, editorHeight - 1);
                            } else {
                                // When the spread reaches the first visible column, the editor is
                                // anchored there.
                                sc.alignToFirstColumn();
                                if (activeSheet.isColumnVisible(firstColumn)) {
                                    // With the first column hidden, the width becomes twice the
                                    // editor's maximum width.
                                    editorWidth = (int) textEditor.getMaxWidth() * 2;
                                } else {
                                    editorWidth = this.getColumnsWidth(startColumn - spread, endColumn + spread);
                                }
                                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                                }
                                wordView.setBounds(this.getColumnX(activeSheetViewId, firstColumn, true), cellRect.b, editorWidth - 1, editorHeight - 1);
                            }
                        }
                        ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, (editorWidth - 1) / this.getZoom(), editorHeight / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                    } else {
                        int startColumn1 = range.getStartColumn();
                        int endColumn1 = range.getEndColumn();
                        int spread = 0;
                        // A range ending past the last visible column only spreads leftward
                        // against lastColumn, and its end is clamped to lastColumn.
                        if (endColumn1 > lastColumn) {
                            while (spread <= lastColumn && dim >= this.getColumnsWidth(startColumn1 - spread, lastColumn)) {
                                ++spread;
                            }
                            endColumn1 = lastColumn;
                        } else {
                            while (spread <= lastColumn && dim >= this.getColumnsWidth(startColumn1 - spread, endColumn1 + spread)) {
                                ++spread;
                            }
                        }
                        int leftColumn = startColumn1 - spread;
                        cellRect.a = this.getColumnX(activeSheetViewId, leftColumn, true);
                        int editorWidth;
                        int editorLeft;
                        int editorTop;
                        if (old.keepTogether) {
                            editorWidth = this.getColumnsWidth(range.getStartColumn(), range.getEndColumn());
                            if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                editorHeight = regionRect.b + regionHeight - cellRect.b;
                            }
                            editorLeft = this.getColumnX(activeSheetViewId, range.getStartColumn(), true);
                            editorTop = cellRect.b;
                        } else {
                            int rightColumn = endColumn1 + spread;
                            // If the right side would pass the last visible column, the editor
                            // keeps the range start and the rectangle's width instead.
                            if (rightColumn <= lastColumn) {
                                editorWidth = this.getColumnsWidth(leftColumn, rightColumn);
                                if (cellRect.a + editorWidth > regionRect.a + regionWidth) {
                                    editorWidth = regionRect.a + regionWidth - cellRect.a;
                                }
                                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                                }
                                editorLeft = cellRect.a;
                                editorTop = cellRect.b;
                            } else {
                                editorLeft = this.getColumnX(activeSheetViewId, startColumn1, true);
                                editorWidth = cellRect.c;
                                if (editorWidth + editorLeft > regionRect.a + regionWidth) {
                                    editorWidth = regionRect.a + regionWidth - editorLeft;
                                }
                                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                                }
                                editorTop = cellRect.b;
                            }
                        }
                        wordView.setBounds(editorLeft, editorTop, editorWidth - 1, editorHeight - 1);
                        ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, (editorWidth - 1) / this.getZoom(), editorHeight / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                    }
                } else {
                    int columnLeft = this.getColumnLeft(activeSheetViewId, editingColumn, false) - getHorizontalScroll(activeSheetViewId);
                    int editorWidth = this.getColumnWidth(editingColumn);
                    // Room left of the cell versus room right of it in the viewport; the smaller
                    // one limits the symmetric growth. Column left 100, viewport 500, width 64
                    // gives min(100, 336) = 100.
                    int margin = Math.min(columnLeft, this.getRegionLength(0, activeSheetViewId) - columnLeft - editorWidth);
                    int leftColumn = editingColumn - 1;
                    int rightColumn = editingColumn + 1;
                    // width the text needs on each side of the cell
                    int half = (int) ((dim - editorWidth) / 2.0F + 0.9F);
                    if (half > 0) {
                        int leftRemaining = half;
                        int column = leftColumn;
                        while (column >= getFirstColumn(activeSheetViewId)) {
                            leftRemaining -= this.getColumnWidth(column);
                            if (leftRemaining <= 0) {
                                break;
                            }
                            --column;
                        }
                        int right;
                        // The right-hand scan stops at column 16383 even when the width is not yet
                        // covered.
                        for (right = rightColumn; right <= 16383; right++) {
                            half -= this.getColumnWidth(right);
                            if (half <= 0) {
                                break;
                            }
                        }
                        // Growth is twice the smallest of the margin, the columns covered on the
                        // left and the columns covered on the right, so the editor stays centered.
                        editorWidth += Math.min(margin,
                                Math.min(this.getColumnsWidth(column, leftColumn), this.getColumnsWidth(rightColumn, right))) * 2;
                    }
                    float totalHeight = (float) getRowHeight(editingRow) + 2.0f * this.getZoom();
                    // This row scan is bounded by row 1048575, not by the pane's lastRow.
                    for (int k = 0; convertedHeight > totalHeight && editingRow + k < 1048575;
                            k++, totalHeight += (float) this.getRowHeight(editingRow + k)) {
                    }
                    int editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                    if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                        editorHeight = regionRect.b + regionHeight - cellRect.b;
                    }
                    // The left edge moves back by half the added width, so the edited column stays
                    // in the middle. A 64 px column grown to 130 starts 33 px further left.
                    int left = this.getColumnX(activeSheetViewId, editingColumn, true) - (editorWidth - this.getColumnWidth(editingColumn)) / 2;
                    wordView.setBounds(left, cellRect.b, editorWidth - 1, editorHeight - 1);
                    ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, (editorWidth - 1) / this.getZoom(), editorHeight / this.getZoom());
                    textEditor.setSectionAttrs(attrs);
                }
            } else if (old.type == 3 || valueKind == 0) {
                // right aligned: the editor grows to the left
                float totalHeight;
                if (range != null) {
                    totalHeight = getRowsHeight(range.getStartRow(), range.getEndRow()) + 2.0f * this.getZoom();
                    for (int k = 0; convertedHeight > totalHeight && range.getEndRow() + k < 1048575;
                            k++, totalHeight += (float) this.getRowHeight(range.getEndRow() + k)) {
                    }
                } else {
                    totalHeight = 2.0f * this.getZoom() + (float) getRowHeight(editingRow);
                    for (int k = 0; convertedHeight > totalHeight && editingRow + k < 1048575;
                            k++, totalHeight += (float) this.getRowHeight(editingRow + k)) {
                    }
                }
                int editorHeight = (int) (totalHeight - 2.0f * this.getZoom());
                if (range != null) {
                    if (cellRect.a + this.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) > regionRect.a + regionWidth) {
                        if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                            editorHeight = regionRect.b + regionHeight - cellRect.b;
                        }
                        int maxWidth = (int) (textEditor.getMaxWidth() * getZoom());
                        wordView.setBounds(cellRect.a, cellRect.b, maxWidth - 1, editorHeight - 1);
                        ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, (maxWidth - 1) / this.getZoom(), (editorHeight - 1) / this.getZoom());
                        textEditor.setSectionAttrs(attrs);
                        textEditor.ssVerticalAlign();
                        if (bool) {
                            wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
                        }
                        wordView.setTag(bool);
                        return;
                    }
                    // A merged range grows leftward from its end column, so the rest of this
                    // branch measures from there.
                    editingColumn = range.getEndColumn();
                }
                int extraColumns = 0;
                // Counts columns to the left until their width reaches dim, never going before
                // column 0.
                while (extraColumns < editingColumn && dim > this.getColumnsWidth(editingColumn - extraColumns, editingColumn)) {
                    ++extraColumns;
                }
                int firstColumn = getFirstColumn(activeSheetViewId);
                if (cellRect.b + editorHeight > regionRect.b + regionHeight) {
                    editorHeight = regionRect.b + regionHeight - cellRect.b;
                }
                int editorWidth;
                if (!old.isKeepTogether()) {
                    int leftColumn = editingColumn - extraColumns;
                    if (range != null) {
                        // When growth reaches or passes the first visible column, the editor
                        // starts at that column.
                        if (leftColumn <= firstColumn) {
                            editorWidth = this.getColumnsWidth(firstColumn, range.getEndColumn()) - 1;
                            wordView.setBounds(this.getColumnX(activeSheetViewId, firstColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                        } else if (range.getEndColumn() - range.getStartColumn() > extraColumns) {
                            editorWidth = this.getColumnsWidth(range.getStartColumn(), editingColumn) - 1;
                            wordView.setBounds(cellRect.a, cellRect.b, editorWidth, editorHeight - 1);
                        } else {
                            editorWidth = this.getColumnsWidth(leftColumn, editingColumn) - 1;
                            wordView.setBounds(this.getColumnX(activeSheetViewId, leftColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                        }
                    } else if (leftColumn <= firstColumn) {
                        editorWidth = this.getColumnsWidth(firstColumn, editingColumn) - 1;
                        wordView.setBounds(this.getColumnX(activeSheetViewId, firstColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                    } else {
                        editorWidth = this.getColumnsWidth(leftColumn, editingColumn) - 1;
                        wordView.setBounds(this.getColumnX(activeSheetViewId, leftColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                    }
                } else if (range == null) {
                    editorWidth = this.getColumnsWidth(editingColumn, editingColumn) - 1;
                    wordView.setBounds(this.getColumnX(activeSheetViewId, editingColumn, true), cellRect.b, editorWidth, editorHeight - 1);
                } else {
                    editorWidth = this.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) - 1;
                    wordView.setBounds(cellRect.a, cellRect.b, editorWidth, editorHeight - 1);
                }
                ContentTypeUtil.applySectionSize(attributeStyleManager, attrs, editorWidth / this.getZoom(), editorHeight / this.getZoom());
                textEditor.setSectionAttrs(attrs);
            }
            // Shared ending for the branches that do not return early. If no alignment branch
            // matches, only vertical alignment, selection and the tag are applied.
            textEditor.ssVerticalAlign();
            if (bool) {
                wordView.select(Long.MIN_VALUE, Long.MAX_VALUE);
            }
            wordView.setTag(bool);
        } finally {
            // Restores the saver flag that was read before the change. This runs on every return
            // path, including the early ones, so a nested call puts back the outer caller's
            // setting rather than forcing saving on.
            saver.setSaveEnabled(saveEnabled);
        }
    }

    public boolean isRowRangeSelected() {
        return activeSheet.isRightToLeft();
    }

    @Override
    public boolean imageUpdate(x img, int infoflags, int x, int y, int width, int height) {
        stopScroll();
        // Returns false once either bit 0x20 or 0x80 is set in infoflags. Every call stops
        // scrolling first.
        return (infoflags & 0xa0) == 0;
    }

    @Override
    public void invalidate() {
        // The mediator component is repainted along with the sheet, so floating objects stay in
        // step.
        super.invalidate();
        getMediatorComponent().invalidate();
    }

    public int getScrollStep(int dir) {
        // Direction 1 is vertical and 0 is horizontal. Any other value returns -1.
        if (dir == 1) {
            return activeSheet.getDefaultRowHeight();
        }

        if (dir == 0) {
            return activeSheet.getDefaultColumnWidth();
        }
        return -1;
    }

    public void commitCellEditor(boolean sync) {
        ControlObject sl = getCellEditor();
        if (sl instanceof SheetCellEditor) {
            SheetCellEditor cellEditor = (SheetCellEditor) sl;
            STWord word = cellEditor.getWord();
            String value = word.getText();
            if (value != null && !value.isEmpty() && activeSheet != null) {
                // A trailing carriage return from the editor is removed before tokenizing, so it
                // does not become part of the formula.
                if (value.endsWith("\r")) {
                    value = value.substring(0, value.length() - 1);
                }
                LinkedList<CodedText> list =
                        FormulaEvaluator.tokenize(value, activeSheet, activeSheet.getActiveRow(), activeSheet.getActiveColumn());
                if (list != null && list.size() != 0) {
                    // collectReferences works on a copy of the token list.
                    LinkedList<CodedText> formulaObj = (LinkedList<CodedText>) list.clone();
                    Vector vector = FormulaEvaluator.collectRefs(formulaObj, activeSheet,
                            activeSheet.getActiveRow(), activeSheet.getActiveColumn());

                    // With no function being edited, the formula bar is filled from the cell only
                    // when it is empty, and the reference candidates are applied to the selection.
                    if (MainApp.getInstance().getMainControl().formulaBar.getEditFunction() == null) {
                        String s = MainApp.getInstance().getMainControl().formulaBar.getFormula().getText();
                        if (s == null || s.length() < 1) {
                            MainApp.getInstance().getMainControl().formulaBar.setFormulaEditorText(value);
                        }
                        LinkedList[] result = FormulaEvaluator.tokenPositions(value, activeSheet,
                                activeSheet.getActiveRow(), activeSheet.getActiveColumn());
                        selectRange.applyCandidates(activeSheet.getSheetIndex(), vector, result[0], result[1], cellEditor, sync);
                    } else {
                        long mTime = sl.getTimestamp();
                        Document2 doc = word.getDocument();
                        STAttrStyleManager sas = doc.getAttributeStyleManager();
                        SimpleAttributeSet set = new SimpleAttributeSet();
                        SimpleAttributeSet obj = cellEditor.getCharAttr();
                        sas.setFontColor(set, sas.getFontColor(obj));
                        // Flag 0 is set only while the leaf attributes are rewritten to the
                        // editor's font color, then cleared again before view events restart.
                        doc.setFlag(0, true);
                        doc.setLeafAttributes(mTime, value.length(), set);
                        doc.setFlag(0, false);
                        word.startViewEvent();
                        selectRange.finish();
                    }
                } else {
                    long mTime = sl.getTimestamp();
                    Document2 doc = word.getDocument();
                    STAttrStyleManager sas = doc.getAttributeStyleManager();
                    SimpleAttributeSet set = new SimpleAttributeSet();
                    SimpleAttributeSet obj = cellEditor.getCharAttr();
                    sas.setFontColor(set, sas.getFontColor(obj));
                    doc.setFlag(0, true);
                    doc.setLeafAttributes(mTime, value.length(), set);
                    doc.setFlag(0, false);
                    word.startViewEvent();
                    selectRange.finish();
                }
            } else {
                selectRange.finish();
            }
        }
    }

    /**
     * Answers event 635 (EVENT_SS_IS_SHAPE_EDITING): whether a shape view of this sheet is in
     * edit mode, the shape counterpart of showDialogAtSelection for cells (634).
     */
    public boolean canUseFilter() {
        return mediator != null && mediator.isAnyViewEditing();
    }

    public boolean showDialogAtSelection() {
        // True only when the app exists, a sheet control exists and the editor view is a direct
        // child of this view.
        if (MainApp.getInstance() == null) {
            return false;
        }
        ControlObject control = getSsMainControl().getSheet();
        if (control == null) {
            return false;
        }
        if (getSsMainControl().getEditorView().getParent() != this) {
            return false;
        }
        return true;
    }

    // True when one value has at least four digits and more digits than the other.
    public boolean hasDigitLengthMismatch(int a, int b) {
        // Counts digits minus one for each value, so for example a=1234 gives 3 and b=56 gives 1,
        // which yields true; 1234 against 5678 gives false. Zero and negative values count as 0. b
        // is divided in place.
        int i = a, j = 0;
        int count = 0;
        for (; i / 10 > 0; count++) {
            i /= 10;
        }

        for (; b / 10 > 0; j++) {
            b /= 10;
        }
        return (j >= 3 && j > count) || (count >= 3 && count > j);
    }

    public int getRowBoundary(int colFlag) {
        return getColumnX(getActiveRegionViewID(), colFlag, true);
    }

    public void postRowHeaderRedraw(int firstRow, int yText) {
        // Handles are only redrawn in edit view, and only once both drawables are set.
        if (!MainApp.getInstance().isEditView()) return;
        if (mArrowUp == null || background == null) return;

        int P_W = mArrowUp.getBounds().width();
        int P_H = mArrowUp.getBounds().height();
        int S_W = background.getBounds().width();
        int S_H = background.getBounds().height();

        int rhWidth = getRowHeaderWidth();
        if (rhWidth > 0) {
            // The row handle is centred horizontally in the row header, for example x=20 for a
            // 40-pixel header. The dirty rectangle covers the arrow above yText and the handle
            // below it, each widened by drawMargin.
            bottomHandleX = rhWidth / 2;
            bottomHandleY = yText;
            int x = bottomHandleX - P_W / 2;
            int xRight = bottomHandleX + S_W / 2;
            postInvalidate(x, yText - drawMargin - P_H, xRight, yText + drawMargin + S_H);
        }
    }

    public void onWindowFocus(boolean hasFocus) {
        // Does nothing until both the mediator and the border drawer exist.
        if (mediator == null || borderDrawer == null) {
            return;
        }
        if (((AutoShapeManager) activeSheet.getShapeManager()).hasFloatingObjects()) {
            // On focus loss with floating objects present, the object selection is reset. Focus
            // then returns to the sheet, or the chart selection is cleared on a chart sheet.
            if (!hasFocus) {
                mediator.resetSelection();
                if (!activeSheet.isChartSheet()) {
                    requestGainFocus();
                } else {
                    if (chartView != null) {
                        chartView.setSelectedItem(0, false);
                    }
                }
            }
        } else {
            if (activeSheet.isChartSheet() && chartView != null && chartView.getApplicatinChart() != null) {
                chartView.getApplicatinChart().setChanged(true);
            }
        }
        if (!hasFocus) {
            mediator.deSelectAll();
        }
        borderDrawer.postInvalidate();
        // The auto-shape status is turned on when the window loses focus and off when it regains
        // it.
        workbook.changeAutoShapeStatus(!hasFocus);
        if (!activeSheet.isChartSheet()) {
            requestFocus();
        } else {
            if (chartView != null) {
                chartView.requestFocus();
            }
        }
    }

    public boolean startCellEditing() {
        // Only reports whether the tab bar is editing; it starts nothing.
        boolean result = false;
        if (tabBar.isEditing()) {
            result = true;
        }
        return result;
    }

    public int getColumnBoundary(int column) {
        return getRowY(getActiveRegionViewID(), column, true);
    }

    public int getDefaultMargin(boolean prepareDoc) {
        // Returns 4 only when close confirmation is off and prepareDoc is false; otherwise returns
        // the auto-save minutes setting.
        if (!AppSettings.isConfirmClose() && !prepareDoc)
            return 4;
        return AppSettings.getAutoSaveMinutes();
    }

    public void onActivated() {
        cellCursor.refreshRange();
        selectRange.setEnabled(true);
        statusFlags |= 8;
        boolean used = ((AutoShapeManager) activeSheet.getShapeManager()).hasFloatingObjects();
        if (!getSsMainControl().isLocked() && (!used && !activeSheet.isChartSheet())) {
            activate(true);
            // Bit 8 is set just above, so the validator runs unless activate cleared that bit.
            if ((statusFlags & 8) != 0) {
                DataValidator.checkActiveCell(this);
            }
        }
        if (borderDrawer != null) {
            borderDrawer.setChangedNoRepaint(true);
        }
        if (!used) {
            requestFocus();
        } else if (!getSsMainControl().isLocked()) {
            if (borderDrawer != null) {
                borderDrawer.setWindowSelected(true);
            }
            borderDrawer.requestFocus();
        }
        if (getSsMainControl().isEditing()) {
            ControlObject sl = getSsMainControl().getSheet();
            if (sl instanceof SheetCellEditor) {
                if (MainApp.getInstance().getMainControl().formulaBar != null) {
                    setRangeListener((SelectRangeListener) MainApp.getInstance().getMainControl().formulaBar);
                }
                SheetView view = (SheetView) sl.getView().getParent();
                Workbook workbook = view.getModel();
                String curBookName = workbook.getBookName();
                if (this.workbook.getBookName().equals(curBookName)
                        && activeSheet.getSheetIndex() != getSsMainControl().getColumnCount()) {
                    selectRange.setActive(true);
                }
            }
        }
        // When the control is locked, only the workbook's active sheet is updated. Otherwise the
        // view posts itself to run later and refreshes the chart, selection and editing state.
        if (!getSsMainControl().isLocked()) {
            SwingUtilities.invokeLater(this);
            workbook.setActiveViewID(activeSheetIndex);
            updateSheetChart();
            isColumnRangeSelected();
            editCell();
            getSsMainControl().fitToCell(activeSheet, 0);
            if (borderDrawer != null) {
                borderDrawer.setWindowSelected(true);
            }
        } else {
            workbook.setActiveSheet(activeSheet.getSheetIndex());
        }
        getSsMainControl().recalc();
    }

    public void postColumnHeaderRedraw(int xRef, int xdpi) {
        if (!MainApp.getInstance().isEditView()) return;
        if (leftDrawable == null || leftHandle == null) return;

        int P_W = leftHandle.getBounds().width();
        int P_H = leftHandle.getBounds().height();
        int S_W = leftDrawable.getBounds().width();
        int S_H = leftDrawable.getBounds().height();

        int chHeight = getColumnHeaderHeight();
        if (chHeight > 0) {
            // The column handle is centred vertically in the column header. The dirty rectangle
            // extends drawMargin beyond the drawables on both sides of xRef.
            int y = chHeight / 2;
            columnPointerX = xRef;
            columnHeaderCenter = y;
            postInvalidate(columnPointerX - drawMargin - P_W, y - P_H / 2,
                    columnPointerX + drawMargin + S_W, y + S_H / 2);
        }
    }

    // ---- cell positions in the active pane (screen pixels) and in a given pane ----

    public int getColumnX(int column) {
        return getColumnX(getActiveRegionViewID(), column, true);
    }

    public int getColumnX(int region, int column) {
        return getColumnX(region, column, true);
    }

    public int getRowY(int row) {
        return getRowY(getActiveRegionViewID(), row, true);
    }

    public int getRowY(int region, int row) {
        return getRowY(region, row, true);
    }

    public int getColumnAt(int x) {
        return getColumnAt(getActiveRegionViewID(), x, true);
    }

    public int getColumnAt(int x, boolean absolute) {
        return getColumnAt(getActiveRegionViewID(), x, absolute);
    }

    public int getRowAt(int y) {
        return getRowAt(getActiveRegionViewID(), y, true);
    }

    public int getRowAt(int y, boolean absolute) {
        return getRowAt(getActiveRegionViewID(), y, absolute);
    }

    public int getColumnEnd(int width) {
        return getColumnAt(getActiveRegionViewID(), width, true);
    }

    public void refreshView2() {
        deactivate(true);
    }

    public void setChartDataAreaVisible(boolean active) {
        chartActive = active;
        // Turning the data area on clears it; turning it off resets the range selection.
        if (active) {
            setChartDataArea(null);
        } else {
            selectRange.reset();
        }
    }

    public int getRowSize(int row) {
        return getRowAt(getActiveRegionViewID(), row, true);
    }

    public boolean hasSelection() {
        return deactivateIfActive(true);
    }

    public int getCellFlags(int row) {
        RegionSettings r = (RegionSettings) sheetModel.getChild(row);
        // Returns 0 when the layout has no child at that index.
        return r == null ? 0 : r.getStartRow();
    }

    public void requestGainFocus() {
        setGainFocus(true);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo fs) {
        // A single input connection is created lazily and reused for every editor request.
        if (caretHelper == null)
            caretHelper = new SimpleTextInputConnection(this, true);
        // Multi-line text with no full-screen editor and no enter action; the selection always
        // starts at 0.
        fs.inputType = InputType.TYPE_CLASS_TEXT;
        fs.inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        fs.imeOptions = 0;
        fs.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        fs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        fs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
        fs.initialCapsMode = caretHelper.getCursorCapsMode(1);
        fs.initialSelStart = 0;
        fs.initialSelEnd = 0;
        return caretHelper;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus events after disposal are ignored.
        if (disposed) return;
        if (hasFocus) {
            EditableObject[] cList = mediator == null ? null : mediator.getSelectedObjects();
            EditorController chartMediator = getChartMediator();
            SolidObjectEditor solidObjectEditor = null;
            EditableObject[] mSelcedObjs = null;
            boolean isChartTitleEdit = chartView != null && chartView.isTitleEdit();
            // While a chart view exists, focus goes only to a chart title in edit mode, and only
            // when exactly one object of type 3 is selected. In every other case focus is left
            // unchanged.
            if (chartView != null) {
                mSelcedObjs = chartView.getChartMediator().getSelectedObjects();
                if (mSelcedObjs == null || mSelcedObjs.length != 1 || mSelcedObjs[0].getType() != 3)
                    return;
                ChartObject ch = (ChartObject) mSelcedObjs[0].getContent();
                if (ch == null || !ch.getChart().isTitleEdit() || ch.getChart().getWord() == null)
                    return;
                STWord word = ch.getChart().getWord();
                word.requestFocus();
            } else if ((cList != null && cList.length > 0) || borderDrawer.isEditing()) {
                if (isChartTitleEdit) {
                    STWord word = chartView.getWord();
                    if (word != null) {
                        word.requestFocus();
                    }
                }
                borderDrawer.requestFocus();
            } else {
                if (chartMediator != null && chartMediator instanceof ChartController) {
                    mSelcedObjs = chartMediator.getSelectedObjects();
                    if ((mSelcedObjs != null && mSelcedObjs.length > 0) ||
                            chartMediator.getView().isEditing()) {
                        // A chart selection that is not in edit mode takes the focus itself. In
                        // edit mode, only a text object's word receives focus.
                        if (!chartMediator.getView().isEditing()) {
                            ((ObjectEditView) chartMediator.getView()).requestFocus();
                            return;
                        }
                        if (chartMediator.getView().getEditObject() != null) {
                            solidObjectEditor = chartMediator.getView().getEditObject().getContent();
                            if (!(solidObjectEditor instanceof TextObject))
                                return;
                        } else {
                            return;
                        }
                        STWord word = ((TextObject) solidObjectEditor).getEWord();
                        if (word == null) {
                            return;
                        }
                        word.requestFocus();
                    }
                } else {
                    activate(true);
                }
            }
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_SCROLL:
                    float v = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    float h = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                    // With Ctrl held, the wheel runs application action 21 in place of scrolling.
                    // The boolean gives the direction, and a zero vertical delta does nothing.
                    if (ctrlDown) {
                        if (v < 0) {
                            YozoApplication.getInstance().performActionFromApplication(21, false);
                        } else if (v > 0) {
                            YozoApplication.getInstance().performActionFromApplication(21, true);
                        } else {
                            return true;
                        }
                    } else {
                        int graudientX = 40;
                        int graudientY = 40;
                        if (v < 0) {
                            // A vertical wheel step moves twice the region's vertical scroll
                            // amount. If that amount is 0, 40 pixels is used instead.
                            graudientY = getRowHeight(getCellFlags(getActiveRegionViewID())) * 2;
                            if (graudientY == 0) graudientY = 40;
                            scrollByDelta(0, graudientY);
                            invalidate();
                        } else if (v > 0) {
                            graudientY = -getRowHeight(getCellFlags(getActiveRegionViewID())) * 2;
                            if (graudientY == 0) graudientY = 40;
                            scrollByDelta(0, graudientY);
                            invalidate();
                        }
                        if (h < 0) {
                            // A horizontal wheel step moves twice the width of the active
                            // region's first column. If that width is 0, 40 pixels is used instead.
                            graudientX = -getColumnWidth(getRowSize2(getActiveRegionViewID())) * 2;
                            if (graudientX == 0) graudientX = 40;
                        } else if (h > 0) {
                            graudientX = getColumnWidth(getRowSize2(getActiveRegionViewID())) * 2;
                            if (graudientX == 0) graudientX = 40;
                        } else {
                            return true;
                        }
                        scrollByDelta(graudientX, 0);
                        invalidate();
                    }
                    return true;
                // Hover exit clears the Ctrl flag, since a key-up may not arrive while the pointer
                // is outside, and then falls through to the default handling.
                case MotionEvent.ACTION_HOVER_EXIT:
                    ctrlDown = false;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        boolean eventHandle = false;
        int eX = (int) event.getX();
        int eY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
                // The checks run in order: row header, column header, then cell cursor.
                // hoverTarget records the winner (2, 3 or 4), or 0 with pointer icon 1 when none
                // contains the point.
                if (rowHeader2 != null && rowHeader2.containsPoint(eX, eY)) {
                    hoverTarget = 2;
                    eventHandle = rowHeader2.onTouchEvent(event, eX, eY);
                    break;
                } else if (colHeader != null && colHeader.contains(eX, eY)) {
                    hoverTarget = 3;
                    eventHandle = colHeader.onTouch(event, eX, eY);
                    break;
                } else if (cellCursor != null && cellCursor.hitTest(eX, eY)) {
                    hoverTarget = 4;
                    eventHandle = cellCursor.onTouch(event, eX, eY);
                    break;
                }
                hoverTarget = 0;
                setMouseIcon(1);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                setMouseIcon(0);
                break;
        }
        return eventHandle;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // While ignoreInput is set, a modifier event that already went through onKeyPreIme is not
        // handled a second time.
        if (RecordUtil.isModifierPressed(event) && ignoreInput) {
            return false;
        }
        EditableObject[] eo = MainApp.getInstance().getActiveMediator().getSelectedObjects();
        // With floating objects selected, arrow keys nudge those objects and never reach the
        // sheet's own cursor keys.
        if (eo != null && eo.length > 0 &&
                (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            int loc = CellRef.keyDiversion(keyCode);
            MainApp.getInstance().getActiveMediator().nudgeObjects(loc, RecordUtil.isModifierPressed(event));
            return true;
        }
        // Key codes 113 and 114 are the left and right Ctrl keys; action 0 is down and 1 is up.
        // The flag switches wheel scrolling in onGenericMotionEvent to action 21.
        if (keyCode == 113 || keyCode == 114) {
            if (event.getAction() == 1) {
                ctrlDown = false;
            } else if (event.getAction() == 0) {
                ctrlDown = true;
            }
        }
        // Menu and back are left for the system to handle.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Typing keys are passed to the cell editor's word only while the editor view is parented
        // to this view; other keys fall through to the scroll controller.
        if (showDialogAtSelection() && KeyHandler.isTypingKey(keyCode)) {
            ControlObject sl = MainApp.getInstance().getMainControl().getSsMainControl().getSheet();
            if (sl instanceof SheetCellEditor) {
                STWord word = sl.getWordModel();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return word.onKeyDown(keyCode, event);
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    return word.onKeyUp(keyCode, event);
                }
            }
        }
        boolean handled = scrollController.handleKeyDown(event);
        boolean consumed = scrollController.handleKeyEvent(event);
        // Both scroll-controller calls always run, because they are assigned to locals before the
        // &&; the key counts as consumed only if both report it handled.
        return handled && consumed;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (RecordUtil.isModifierPressed(event)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ignoreInput = false;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_A || keyCode == KeyEvent.KEYCODE_C || keyCode == KeyEvent.KEYCODE_X || keyCode == KeyEvent.KEYCODE_V) {
                // ignoreInput is cleared for this one dispatch so onKey does not drop the modifier
                // event, then set again so a later onKey for the same event returns false at its
                // first check.
                ignoreInput = false;
                onKey(this, keyCode, event);
                ignoreInput = true;
                return true;
            }
        }
        // Forward delete goes to onKey before the input method sees it, and is reported as
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            onKey(this, keyCode, event);
            return true;
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ControlObject sl = MainApp.getInstance().getMainControl().getSsMainControl().getSheet();
        if (sl != null && sl instanceof SheetCellEditor) {
            SheetCellEditor editor = (SheetCellEditor) sl;
            editor.updateWidth();
            TextEditor textEditor = editor.getEditBox();
            // A missing tag on the edit box's word counts as false.
            Boolean isEidtBox = (Boolean) textEditor.getEWord().getTag();
            textEditor.dolayout();
            layoutEditor(isEidtBox == null ? false : isEidtBox);
        }
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        return super.onResolvePointerIcon(event, pointerIndex);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The background is stretched to the new size before layout and scroll parameters are
        // recomputed.
        if (backgroundDrawable != null)
            backgroundDrawable.setBounds(0, 0, width, height);

        onSizeChanged(width, height);
        notifyScrollParamChanged();
    }

    private CellRange[] chartDataArea;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        int buttonState = motionEvent.getAction();

        // While mouseInt is 10 every touch is refused. The ACTION_UP that ends that gesture puts
        // it back to -1 and is refused too, so the next gesture starts clean.
        if (mouseInt == 10) {
            if (buttonState == MotionEvent.ACTION_UP) {
                mouseInt = -1;
            }
            return false;
        }

        // disposed is tested first so a disposed view never touches activeSheet. A set 0x1000 bit
        // in statusFlags also refuses all touches.
        if (disposed || activeSheet.isTouchLocked() || (statusFlags & 0x1000) != 0) {
            return false;
        }

        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // x is mirrored against the view width, e.g. width 1080 and x 100 give 980. The hit test
        // and scrollController use the mirrored x, while routeTouchEvent and the detector get the
        // raw event.
        if (isRowRangeSelected()) {
            x = getWidth() - x;
        }
        boolean inCell = isOverCellArea(x, y);
        // ACTION_UP and ACTION_MOVE always go on. Any other action, ACTION_DOWN included, goes on
        // only over the cell area.
        if (buttonState == MotionEvent.ACTION_UP ||
                buttonState == MotionEvent.ACTION_MOVE ||
                inCell) {

            if (buttonState == MotionEvent.ACTION_DOWN) {
                this.mInvalidated = true;
                if (scrollController.isFlinging()) {
                    scrollController.stopScroll();
                }
                statusFlags &= ~4;
                ObjectPopup.getInstance().dismiss();
                scrollController.hideCopyPasteDialog();
                if (inCell) {
                    dragging = true;
                }
            } else if (buttonState == MotionEvent.ACTION_MOVE) {
                // a second pointer ends gesture detection for this touch
                this.mInvalidated = mInvalidated && motionEvent.getPointerCount() != 2;
                // A refused move returns before routing, scrolling and gesture detection.
                if (!dispatchSheetTouch(motionEvent)) {
                    return false;
                }
            }

            // This snapshot is compared on ACTION_UP so an unchanged selection sends no
            // notification.
            if (buttonState == MotionEvent.ACTION_DOWN) {
                activeCell = cellCursor.getActiveRange();
            }

            boolean handled = routeTouchEvent(motionEvent);
            // Routing may leave mouseInt at 10. In that case the event is reported unhandled and
            // nothing below runs.
            if (mouseInt == 10) {
                return false;
            }

            if (!handled) {
                if (buttonState == MotionEvent.ACTION_DOWN) {
                    mouseInt = MotionEvent.ACTION_DOWN;
                    if (mediator != null && mediator.isAnyViewEditing()) {
                        mediator.stopEditingView();
                    }
                }
                scrollController.handleTouch(motionEvent, x, y);
            }

            // The detector sees the event only while mInvalidated holds and routing left it
            // unhandled, because the || stops before calling it when handled is already true.
            if (mInvalidated)
                handled = handled || gestureDetector.onTouchEvent(motionEvent);

            // On release all per-gesture state goes back to its idle value before any
            // notification.
            if (buttonState == MotionEvent.ACTION_UP) {
                mouseInt = -1;
                hoverTarget = -1;
                dragging = false;
                mInvalidated = false;
                boolean selectDone = showDialogAtSelection();
                if (!selectDone) {
                    CellRange current = cellCursor.getActiveRange();
                    // activeCell is null when no ACTION_DOWN was seen for this gesture. The
                    // selection then counts as changed.
                    if (activeCell != null && current.equals(activeCell)) {
                        return handled;
                    }
                    // The full sheet is tested first so it wins over full column and full row. -1
                    // means an ordinary range.
                    int type = -1;
                    if (cellCursor.isWholeSheetSelected()) {
                        type = 13;
                    } else if (cellCursor.isWholeColumnSelected()) {
                        type = 12;
                    } else if (cellCursor.isWholeRowSelected()) {
                        type = 11;
                    }
                    EditableObject[] selectedObjects = null;
                    if (MainApp.getInstance().getAppType() == 2 ||
                            MainApp.getInstance().getAppType() == 1) {
                        selectedObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
                    }
                    // Only the first selected object decides the chart case. An empty array would
                    // throw here.
                    if (selectedObjects != null && selectedObjects[0] != null
                            && selectedObjects[0].getDataObject() instanceof ChartObject) {
                        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{2, -1, null});
                    } else {
                        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{3, type, null});
                    }
                }
            }
            return handled;

        }
        return false;

    }

    public int getSplitSize(int num) {
        int t;
        if (num < 2) {
            t = 3;
        } else {
            t = 12;
        }

        // A negative entry counts as not yet computed. getPaneEdge is called for it, then the slot
        // is read back. num below 2 uses slot 3, otherwise slot 12.
        if (anchorOffsets[t] < 0) {
            getPaneEdge(num, true);
        }
        return anchorOffsets[t];
    }

    public void refreshLayout() {
        activate(true);
    }

    @Override
    public void postInvalidate() {
        // The mediator component is redrawn together with the sheet.
        super.postInvalidate();
        getMediatorComponent().postInvalidate();
    }

    public int getRowSize2(int num) {
        RegionSettings model = (RegionSettings) sheetModel.getChild(num);
        // A missing child reads as 0. The same holds in getColumnSize and getRegionSpan.
        return model == null ? 0 : model.getStartCol();
    }

    public boolean refreshSelection() {
        return stopEditing();
    }

    public int getSplitBoundary(int i) {
        int t;
        if ((i & 1) == 0) {
            t = 21;
        } else {
            t = 30;
        }
        // Same lazy rule: even i uses slot 21, odd i uses slot 30, and computeRowPixel is relied
        // on to fill it.
        if (anchorOffsets[t] < 0) {
            computeRowPixel(i, true);
        }
        return anchorOffsets[t];
    }

    public boolean isLocked() {
        // && binds tighter than ||: locked when input is active, or in edit mode with
        // containerType not 0 or an active tab.
        return MainApp.getInstance().getMainControl().getSsMainControl().isInputActive()
                || isEditMode() && (containerType != 0 || tabBar.isEditing()); // choice: an active tab is one whose name is being edited
    }

    @Override
    public void run() {
        // Skipped during conversion. Checks run only for the active table with no floating
        // objects.
        if (MainControl.forEIOConvert)
            return;
        MainApp app = MainApp.getInstance();
        if (app.getActiveTable() == this && activeSheet != null && !((AutoShapeManager) activeSheet.getShapeManager()).hasFloatingObjects()) {
            DataValidator.checkActiveCell(this);
            notifyErrorCheck(getActiveRow(), getActiveColumn());
        }
    }

    public int getColumnSize(int num) {
        RegionSettings model = (RegionSettings) sheetModel.getChild(num);
        return model == null ? 0 : model.getKind();
    }

    public void requestSheetFocus() {
        statusFlags |= 8;
        // The whole test comes down to showDialogAtSelection() being true with focus target 1. The
        // book index check does not change the outcome, but showDialogAtSelection may be called
        // twice.
        if ((showDialogAtSelection()
                && MainApp.getInstance().getMainControl().getSsMainControl().getActiveBookIndex() == activeSheetIndex &&
                MainApp.getInstance().getMainControl().getSsMainControl().getFocusTarget() == 1)
                || (showDialogAtSelection() && MainApp.getInstance().getMainControl().getSsMainControl().getFocusTarget() == 1)) {
            MainApp.getInstance().getMainControl().getSsMainControl().getInputView().requestFocus();
        } else {
            requestFocus();
        }
    }

    public void setActiveRegionViewID(int val) {
        sheetModel.setState(val);
    }

    public void setActiveSheet(int val) {
        // Only containerType 0 has a tab bar to update. The sheet id is mapped to a tab index.
        if (containerType == 0) {
            tabBar.setActiveSheet(workbook.getSheetIndex(val));
        }
    }

    public void setChartDataArea(CellRange[] selection) {
        for (ObjectLayout model : ((Sheet) activeSheet).getViewLayouts()) {
            if (model != null) {
                if (selection != null && selection.length >= 1) {
                    // Each layout gets its own array of clones, and null entries stay null. A null
                    // or empty selection clears the refs.
                    CellRange[] refs = new CellRange[selection.length];
                    for (int i = 0; i < selection.length; i++) {
                        if (selection[i] != null)
                            refs[i] = (CellRange) selection[i].clone();
                    }
                    model.setColRefs(refs);
                } else {
                    model.setColRefs((CellRange[]) null);
                }
            }
        }
        CellRange[] rectRefs = sheetModel.getColRefs();
        // While a range is being picked the chart ranges are left as they were, but the selection
        // is still refreshed.
        if (!getSsMainControl().isRangePicking()) {
            if (rectRefs != null)
                refreshView2();
            chartDataArea = rectRefs;
            selectRange.setChartRanges(rectRefs);
        }
        selectRange.refresh();
        stopScroll();
    }

    public void setCurrentSelectRange(String selection) {
        currentSelectRange = selection;
    }

    public void setDashSheetID(int val) {
        dashSheetID = val;
    }

    public void setEnterKeyEvent(boolean val) {
        enterKeyEvent = val;
    }

    public void setFormulaTrace(TraceCell[] selection) {
        ((Sheet) activeSheet).setBeans(selection);
    }

    public void setGainFocus(boolean val) {
        boolean bookProtect = false;
        if (((AutoShapeManager) activeSheet.getShapeManager()).hasFloatingObjects())
            return;
        // In sign view a request to gain focus is turned into a loss.
        if (MainApp.getInstance().isSignView() && val) {
            bookProtect = false;
        } else
            bookProtect = val;

        val = bookProtect;

        if (val) {
            updateSelectionState();
        }
        activate(val);
        // Focus is requested whenever the view lacks it, whatever val was.
        if (!isFocused()) {
            if (getSsMainControl().getInputMode() != 0) {
                getSsMainControl().syncSelection(getSelectVector(), activeSheet);
            }
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(0);
            }
            requestFocus();
        }

    }

    public void setHyperlinkStatus(boolean val) {
        hyperlinkStatus = val;
    }

    public void setInputFlag(int option) {
        // Same rule as setStatusFlags: a negative option masks bits off, a non-negative one ORs
        // bits in.
        int t = cellAnchorIndex;
        if (option < 0) {
            cellAnchorIndex = option & t;
        } else
            cellAnchorIndex |= option;
    }

    public void setListView(SelectionGesture listen) {
        // Only the first listener is kept, and later calls are ignored.
        if (this.listView == null) {
            listView = listen;
        }
    }

    public void setMouseIcon(int model) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                // 1000 is PointerIcon.TYPE_ARROW. A model missing from pointerStyles looks up id
                // 0. Failures are printed and ignored, and below API 24 nothing happens.
                PointerIcon icon = model == 0 ? PointerIcon.getSystemIcon(getContext(), 1000) : createPointerIcon(pointerStyles.get(model));
                this.setPointerIcon(icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMouseInt(int val) {
        mouseInt = val;
    }

    public void setOffsetX(int option) {
        sheetModel.setAnchorRow(option);
    }

    public void setOffsetY(int option) {
        sheetModel.setLeft(option);
    }

    public void setOtherTableFlag(boolean val) {
        selectRange.setOtherTable(val);
    }

    public void setRangeFlag(boolean val) {
        if (val == false) {
            selectRange.setRangeVisible(false);
            selectRange.setSelectionVisible(true);


        } else {
            selectRange.setSelectionVisible(false);
        }
        selectRange.updateView();

        getSsMainControl().setRangeMode(val, val);

    }

    public void setScrollCurrX(int val) {
        lastScrollX = val;
    }

    public void setScrollCurrY(int val) {
        lastScrollY = val;
    }

    public void setSelectRange(CellRange val) {
        setSelectedRange(val, true);
    }


    public void setSelectSheets(final int[] indices) {
        tabBar.setSelectSheets(indices);
        workbook.setSelectSheetsIndex(indices, activeSheetIndex, 0);
        // An empty array also enters this copy loop, since only a length of exactly 1 skips it.
        if (indices.length != 1 && !getSsMainControl().isInputActive()) {
            int[] sheets = tabBar.getSheetsModel().getSelectedSheets();
            Vector<CellRange> ranges = getSelectVector();
            int row = getActiveRow();
            int col = getActiveColumn();
            for (int j = sheets.length - 1; j >= 0; j--) {
                BaseTableView sg = workbook.getSheet(sheets[j]);
                assert sg != null;
                if (sg.isChartSheet()) {
                    Object chartObject = ((emo.book.model.SheetView) sg).getRecord().getValue(202, 1);
                    if (chartObject instanceof ChartObject) {
                        final VChart chart = ((ChartObject) chartObject).getChart();
                        if (chart != null) {
                            chart.setSelectedItem(-1);
                            chart.getChartMediator().deSelectAll();
                        }
                    }
                }
                if (MainApp.getInstance().getMainControl().formulaBar != null) {
                    MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(1);
                }
                // Each sheet gets its own clone of the Vector. Vector.clone is shallow, so the
                // CellRange objects are still shared.
                sg.setSelection((Vector<CellRange>) ranges.clone(), activeSheetIndex, false);
                sg.setActiveCell(activeSheetIndex, row, col);
            }

        }
        // Shape selection and editing are dropped only when more than one sheet is selected.
        if (indices.length > 1) {
            if (mediator != null) {
                mediator.resetSelection();
            }
            requestGainFocus();
            cancelMediatorEdit();
        }
    }

    public void setSelectVector(Vector<CellRange> val) {
        SheetMediator mediator = this.mediator;
        if (mediator != null && mediator.getView().isSelected()) {
            mediator.resetSelection();
            setGainFocus(false);
        }
        int length = val.size();
        // The last range becomes the active one. An empty vector passes -1.
        cellCursor.selectRangeIndex(val, length - 1, true);
    }

    public void setShapeZoom(float t) {
        ArrayList<ViewController> o = mediator.getViews();
        float availableSize = activeSheet.getScaleX();
        float columns = activeSheet.getScaleY();
        // The factor is scaled by the smaller sheet scale, e.g. 1.5 with scales 2 and 1.2 gives
        // 1.8.
        t = t * Math.min(availableSize, columns);
        int lens = o.size();
        for (int i = 0; i < lens; i++) {
            SheetDrawView z = (SheetDrawView) o.get(i);
            z.setViewScale(t);
            z.stopChartEdit();
        }
    }

    public void setShowCircleCell(boolean val) {
        activeSheet.setShowCircleCell(val);
    }

    public void setStatusFlags(int option) {
        // A negative option is an AND mask that clears bits, and a non-negative one ORs bits in.
        // E.g. ~4 (-5) clears bit 4 and 8 sets bit 8. Bit 31 therefore can only be kept or
        // cleared, never set.
        int t = statusFlags;
        if (option < 0) {
            statusFlags = option & t;
        } else
            statusFlags |= option;
    }

    public void setTabFirstSheet(int val) {
        ((WorkBook) workbook).getBookViewModel(activeSheetIndex).setCount(val);
    }

    public void setTabeIndex(int num) {
    }

    public void setTableScroller(Scroller val) {
        scroller2 = val;
    }

    public void setTableSheetID(int val) {
        tabBar.setActiveSheet(workbook.getSheetIndex(val));
    }

    public void setValidateAddress(ArrayHolder holder) {
        ((Sheet) activeSheet).setValidateAddress(holder);
    }

    public void setValidationCell(int[][] res) {
        // The tracer is created and registered with the workbook once, on first use.
        if (auditingListener == null) {
            auditingListener = new FormulaTracer(this);
            workbook.addAuditingListener(auditingListener);
        }
        // Nothing changes when there were no validation cells and none are given.
        if (((Sheet) activeSheet).getValidationCells() != null || res != null) {
            auditingListener.setValidateAddress(res);
            clearPendingScroll();
        }
    }

    public void setVisibleSheet(int val) {
        if (containerType == 0) {
            tabBar.setVisibleSheet(workbook.getSheetIndex(val));
        }
    }

    public void setZoom(final float zoom) {
        // Zooming runs on the worker thread, not the caller's.
        this.worker.getHandler().post(new Runnable() {
            @Override
            public void run() {
                setZoomInner(zoom);
            }
        });
    }

    protected void setZoomNoUndo(float r) {

        float t = activeSheet.getViewZoom(activeSheetIndex);

        if (t != r) {
            setShapeZoom(r);
        }
        int indices[] = getSelectSheetsID();
        if (indices.length > 1) {
            // The workbook reset flag is switched off while the other sheets are zoomed, then
            // restored to its earlier value.
            boolean flag = workbook.getResetFlag();
            workbook.resetFlag(false);
            for (int j = indices.length - 1; j >= 0; j--) {
                BaseTableView sg = workbook.getSheet(indices[j]);
                // Zooms are compared at percent precision, e.g. 1.254 and 1.259 both give 125 and
                // are left alone.
                if ((int) (sg.getZoom() * 100) != (int) (r * 100)) {
                    sg.createEditScaled(r, activeSheetIndex, 0);
                }
            }
            workbook.resetFlag(flag);
        } else {
            // An unchanged single-sheet zoom only relays out the panes.
            if (t == r) {
                relayoutPanes(true, 1, 1);
                return;
            } else {
                activeSheet.createEditScaled(r, activeSheetIndex, 0);
            }
        }
        relayoutPanes(true, 1, 1);
    }

    public int getRegionSpan(int num) {
        RegionSettings model = (RegionSettings) sheetModel.getChild(num);
        return model == null ? 0 : model.getSpan();
    }

    public boolean showRegionView() {
        // Created only when absent and the sheet has cell data. true means a region view was
        // created by this call.
        if (sheetModel2 == null && activeSheet != null && !activeSheet.isEmpty() && activeSheet.getAutoFilter() != null) {
            sheetModel2 = new CellGrid(this);
            sheetModel2.applyFormat(new AutoFilter());
            ae r = sheetModel2.computeBounds(false);
            onModelChanged(getActiveRegionViewID(), r.a, r.b, r.c, r.d, (byte) 1);
            return true;
        }
        return false;
    }

    public int getLeadingSize(int leadBuilding) {
        return computeRowPixel(leadBuilding, true);
    }

    public void resetRegionView() {
        // The old grid is disabled before it is dropped, so only the new one stays active.
        if (sheetModel2 != null) {
            sheetModel2.setEnabled(false);
        }
        sheetModel2 = null;
        showRegionView();
    }

    public int getColumnStartOffset(int i) {
        int t = getPaneEdge(i, true);
        return t;
    }

    @Override
    public void updateStructure(DocumentEvent obj) {
    }

    public void clearValidationLayers() {
        // Nothing was ever traced when no tracer exists.
        if (auditingListener == null) {
            return;
        }
        int[] sheets = workbook.getSelectSheetsIndex(activeSheetIndex);
        for (int i = 0, len = sheets.length; i < len; i++) {
            BaseTableView table = workbook.getSheetFromIndex(sheets[i]);
            if (table != null) {
                Sheet sgc = (Sheet) table;
                TraceCell[] rbs = sgc.getFormulaTrace();
                // Non-empty traces in every selected sheet are replaced by an empty array, not
                // null.
                if (rbs == null || rbs.length == 0) {
                    continue;
                }
                TraceCell[] tbs = new TraceCell[0];
                sgc.setBeans(tbs);
            }
        }
    }

    // region: 0 top-left, 1 right of the vertical split, 2 below the horizontal split, 3 bottom-right
    public ae getRegionBounds(int region) {
        ae bounds = new ae();
        int originX = sheetModel.getViewX();
        int originY = sheetModel.getViewY();
        int width = getPaneExtent(0, region);
        int height = getPaneExtent(1, region);
        int splitX = getSplitX();
        int splitY = getSplitY();
        int splitMode = sheetModel.getFlagBits();
        // The split line's thickness is added past a vertical split in modes 2 and 3, and past a
        // horizontal split in modes 1 and 3. E.g. mode 3 with splitX 200 starts region 1 at 200
        // plus SheetSizes.splitBarSize.
        if (splitMode == 3 || splitMode == 2) {
            splitX += SheetSizes.splitBarSize;
        }
        if (splitMode == 3 || splitMode == 1) {
            splitY += SheetSizes.splitBarSize;
        }
        switch (region) {
            case 0:
                bounds.a = originX;
                bounds.b = originY;
                break;
            case 1:
                // A zero split puts the pane at the sheet origin.
                bounds.a = splitX != 0 ? splitX : originX;
                bounds.b = originY;
                break;
            case 2:
                bounds.a = originX;
                bounds.b = splitY != 0 ? splitY : originY;
                break;
            case 3:
                bounds.a = splitX != 0 ? splitX : originX;
                bounds.b = splitY != 0 ? splitY : originY;
                break;
            default:
                // An unknown region returns a fresh ae without size or position set.
                return bounds;
        }
        bounds.c = width;
        bounds.d = height;
        return bounds;
    }

    public void repaintParentWords() {
        // Only containerType 1 is hosted inside an STWord.
        if (containerType != 1) {
            return;
        }
        ViewParent word = getParent();
        while (word != null && !(word instanceof STWord)) {
            word = word.getParent();
        }
        if (word == null) {
            return;
        }
        ViewParent pane = word.getParent();
        while (pane != null && !(pane instanceof EditorState)) {
            pane = pane.getParent();
        }
        if (pane == null) {
            return;
        }
        EditorState wordPane = (EditorState) pane;
        STWord topWord = wordPane.getTopWord();
        STWord bottomWord = wordPane.getBottomWord();
        // The neighbouring top and bottom words are repainted, and the hosting word is
        // invalidated.
        if (word != topWord && topWord != null) {
            topWord.repaint();
        }
        if (word != bottomWord && bottomWord != null) {
            bottomWord.repaint();
        }
        ((View) word).invalidate();
    }

    /**
     * Returns the bounds of one pane of the split view: 0 top-left, 1 top-right,
     * 2 bottom-left, 3 bottom-right. Any other mode gives an empty rectangle.
     */
    public com.android.a.a.ae computeSplitRect(int mode) {

        int viewX = sheetModel.getViewX(), viewY = sheetModel.getViewY();
        int viewWidth = sheetModel.getViewWidth(), viewHeight = sheetModel.getViewHeight();
        int viewSplitX = getSplitX(), viewSplitY = getSplitY();
        int splitMode = sheetModel.getFlagBits();
        // Flag values 2 and 3 push the horizontal split right by SheetSizes.fontSize, and values 1
        // and 3 push the vertical split down. Any other value leaves both splits unchanged.
        if (splitMode == 0x03 || splitMode == 0x02) viewSplitX += SheetSizes.fontSize;
        if (splitMode == 0x03 || splitMode == 0x01) viewSplitY += SheetSizes.fontSize;
        com.android.a.a.ae rect = new com.android.a.a.ae();

        switch (mode) {
            case 0:
                rect.a = viewX;
                rect.b = viewY;
                // Right and bottom hold pane sizes rather than edges: with viewX 10 and a split at
                // 110, right is 100. A zero split lets the pane span the whole view.
                rect.c = (viewSplitX == 0) ? viewWidth : viewSplitX - viewX;
                rect.d = (viewSplitY == 0) ? viewHeight : viewSplitY - viewY;
                break;
            case 1:
                if (viewSplitX == 0) {
                    rect.a = viewX;
                } else {
                    rect.a = viewSplitX;
                    // Width left of the split is removed: a width of 500, a split at 110 and viewX
                    // 10 leave 400.
                    viewWidth = viewWidth - viewSplitX + viewX;
                }
                rect.c = viewWidth;
                rect.b = viewY;
                rect.d = (viewSplitY == 0) ? viewHeight : viewSplitY - viewY;
                break;
            case 2:
                rect.a = viewX;
                if (viewSplitY == 0) {
                    rect.b = viewY;
                } else {
                    rect.b = viewSplitY;
                    viewHeight = viewHeight - viewSplitY + viewY;
                }
                rect.d = viewHeight;
                rect.c = (viewSplitX == 0) ? viewWidth : viewSplitX - viewX;
                break;
            case 3:
                if (viewSplitX == 0) {
                    rect.a = viewX;
                } else {
                    rect.a = viewSplitX;
                    viewWidth = viewWidth - viewSplitX + viewX;
                }
                rect.c = viewWidth;
                if (viewSplitY == 0) {
                    rect.b = viewY;
                } else {
                    rect.b = viewSplitY;
                    viewHeight = viewHeight - viewSplitY + viewY;
                }
                rect.d = viewHeight;
                break;
            default:
                break;
        }
        return rect;
    }

    public void initInteraction() {
        cellRenderer = new emo.ss.render.SheetPainter(this);
    }

    public void clearUndoHistory() {
        if (backupDocument == null) {
            // The manager is created on the first call only; later calls just drop the recorded
            // edits.
            backupDocument = new UndoEditManager(emo.doors.data.MemoryManager.get(0));
        } else {
            backupDocument.discardAllEdits();
        }
    }

    public boolean hasFlag(int flag) {
        // True when any bit of flag is set, so a flag of 0 always gives false.
        return (cellAnchorIndex & flag) != 0;
    }

    /**
     * Returns the height of the sheet bar when the horizontal bar or the sheet tab is shown.

     * @param cId the id passed to the workbook's bar flags
     * @return  the sheet bar height, or 0 when neither is shown
     */
    public int getBarSize(int cId) {
        boolean f1 = workbook.getHorizontalBarFlag(cId);
        boolean f2 = workbook.getSheetTabFlag(cId);
        return (f1 || f2) ? SheetSizes.sheetBarHeight : 0;
    }

    public void discardUndo() {
        if (backupDocument != null) {
            backupDocument.discardAllEdits();
        }
    }


    // ---- what the cell editor and the error checker use (SheetControl) ----

    public int getColumnOffset(int region, int column, boolean absolute) {
        return getColumnX(region, column, absolute);
    }

    public int getCellOffset(int region, int column, boolean absolute) {
        return getColumnX(region, column, absolute);
    }

    public int getColumnPosition(int column) {
        return getColumnX(column);
    }

    public int getRegionEndColumn(int region) {
        return lastVisibleColumn(region);
    }

    public com.android.a.a.ae getRegionRect(int region) {
        return computeSplitRect(region);
    }

    public int getRegionWidth(int region) {
        return computeSplitRect(region).c;
    }

    public int getRegionLength(int axis, int region) {
        com.android.a.a.ae rect = computeSplitRect(region);
        return axis == 0 ? rect.c : rect.d;
    }

    public boolean isInEditMode() {
        return isEditing();
    }

    public void finishEdit() {
        stopEditing();
    }

    public void refresh() {
        refreshView();
    }

    // ---- cell state ----

    private boolean isCellLocked(int row, int col) {
        return activeSheet.isCellLocked(row, col);
    }

    /** True when every bit of flag is set in the status flags (see setStatusFlags). */
    private boolean hasMode(int flag) {
        return (statusFlags & flag) == flag;
    }

    /** Tells the book's error checker that the cell at row, col may have changed. */
    private void notifyErrorCheck(int row, int col) {
        if (workbook.getErrorCheckManager() != null) {
            workbook.getErrorCheckManager().onCellsChanged(this, row, col);
        }
    }

    /**
     * Whether the cell lies in the rows and columns the active region shows; with fully, a cell
     * cut off at the region's right or bottom edge does not count.
     */
    private boolean isCellVisible(int row, int col, boolean fully) {
        int region = getActiveRegionViewID();
        int lastRow = fully ? lastFullyVisibleRow(region) : lastVisibleRow(region);
        int lastCol = fully ? lastFullyVisibleColumn(region) : lastVisibleColumn(region);
        return row >= getRegionStartRow(region) && row <= lastRow
                && col >= getRegionStartColumn(region) && col <= lastCol;
    }

    /** The x where the region's visible part ends, in the same sheet pixels as its origin. */
    private int getRegionRight(int region, boolean absolute) {
        return getColumnX(region, lastVisibleColumn(region) + 1, absolute);
    }

    // ---- drawing ----

    /** Posts a full redraw of every pane. */
    private void repaintAll() {
        removeCallbacks(refreshTask);
        removeCallbacks(fullRefreshTask);
        post(fullRefreshTask);
    }

    private void repaintSheet() {
        repaintAll();
    }

    /** The bitmaps exist and the pane rectangles follow the current split before a redraw. */
    private void prepareRedraw() {
        if (bufferBitmap == null || backBitmap == null) {
            rebuildBitmaps();
        } else {
            updateFrozenRegions();
        }
    }

    /**
     * Draws each visible pane into the buffer bitmap. A pane's buffer part keeps the sheet area
     * around its view, so a scroll only draws the strips that came into the buffer; full draws the
     * whole part again. The offsets, wrap positions and scroll targets that come back are what
     * drawOverlays uses to copy each pane to the screen. Runs on the drawing thread.
     */
    private void redrawAsync(boolean full) {
        if (bufferBitmap == null || sheetModel == null) {
            return;
        }
        RegionSettings[] regions = sheetModel.getCells();
        if (regions == null) {
            return;
        }
        int[] r;
        if (hasFrozenLeft && regions.length > 0) {
            r = tileRegions(frozenTopLeftRect, mTempRect5, regions[0], cornerOffsetX, cornerOffsetY,
                    cornerSrcX, cornerSrcY, 0, 0, 0, 0, full);
            if (r != null) {
                cornerOffsetX = r[0];
                cornerOffsetY = r[1];
                cornerSrcX = r[2];
                cornerSrcY = r[3];
                cornerScrollX = r[4];
                cornerScrollY = r[5];
            }
        }
        if (hasFrozenTop && regions.length > 1) {
            r = tileRegions(frozenLeftRect, leftPaneClip, regions[1], leftOffsetX, leftOffsetY,
                    leftSrcX, leftSrcY, 0, 0, 0, 0, full);
            if (r != null) {
                leftOffsetX = r[0];
                leftOffsetY = r[1];
                leftSrcX = r[2];
                leftSrcY = r[3];
                leftScrollX = r[4];
                leftScrollY = r[5];
            }
        }
        if (hasBottomPane && regions.length > 2) {
            r = tileRegions(bottomLeftBounds, bottomLeftRect, regions[2], bottomOffsetX, bottomOffsetY,
                    bottomSrcX, bottomSrcY, 0, 0, 0, 0, full);
            if (r != null) {
                bottomOffsetX = r[0];
                bottomOffsetY = r[1];
                bottomSrcX = r[2];
                bottomSrcY = r[3];
                bottomScrollX = r[4];
                bottomScrollY = r[5];
            }
        }
        if (bottomEdgeVisible && regions.length > 3) {
            r = tileRegions(bottomEdgeRect, bottomRightRect, regions[3], edgeOffsetX, edgeOffsetY,
                    edgeSrcX, edgeSrcY, 0, 0, 0, 0, full);
            if (r != null) {
                edgeOffsetX = r[0];
                edgeOffsetY = r[1];
                edgeSrcX = r[2];
                edgeSrcY = r[3];
                edgeScrollX = r[4];
                edgeScrollY = r[5];
            }
        }
        bitmapsPainted = true;
        lastRedrawTime = SystemClock.uptimeMillis();
    }


    // ---- cell editing ----

    /** A cell edit is open here or in the sheet controller. */
    private boolean isEditorOpen() {
        return isEditing() || getSsMainControl().isEditing();
    }

    /** Forgets the cell being edited once its editor is closed. */
    private void clearEditor() {
        editingSheet = null;
        editingCell = null;
        activeRow = -1;
        activeColumn = -1;
    }

    /** A table of a document or slide (container type other than 0) has a cell edit open. */
    private boolean isTableEditing() {
        return containerType != 0 && isEditing();
    }

    /** Takes this view's undo recorder off the word that edited the cell. */
    private void stopEditHelper(STWord word) {
        if (word != null && document != null) {
            word.getDocument().removeUndoListener(document);
        }
    }

    // ---- geometry ----

    /** The pane's width (axis 0) or height (axis 1). */
    private int getPaneExtent(int axis, int region) {
        return getRegionLength(axis, region);
    }

    /** The row header's width and the column header's height. */
    private int[] getHeaderSize(int row) {
        return new int[]{getRowHeaderWidth(), getColumnHeaderHeight()};
    }

    /** How far the region is scrolled to the right. */
    private int getHorizontalScroll(int region) {
        return getOffsetX();
    }

    /** The point lies right of the row header and below the column header. */
    private boolean isOverCellArea(int x, int y) {
        return x >= getRowHeaderWidth() && y >= getColumnHeaderHeight();
    }

    /** Reloads the layout caches and lays the panes out again. */
    public void relayoutPanes(boolean reloadLayout, int columns, int anchors) {
        resetCaches(reloadLayout, columns, anchors);
        chartHost.layoutSheet();
        postInvalidate();
    }


    // ---- positions under the names the headers, selection, tab bar and application use ----

    /** The y of the row's bottom edge: the top of the next row. */
    public int getRowBottom(int region, int row, boolean absolute) {
        return getRowY(region, row + 1, absolute);
    }

    /** The x of the column's left edge in the region (see getColumnX). */
    public int getColumnLeft(int region, int column, boolean absolute) {
        return getColumnX(region, column, absolute);
    }

    /** The x of the column's right edge: the left of the next column. */
    public int getColumnRight(int region, int column, boolean absolute) {
        return getColumnX(region, column + 1, absolute);
    }

    public int getColumnStartX(int region, int column, boolean absolute) {
        return getColumnX(region, column, absolute);
    }

    public int getColumnPos(int region, int column, boolean absolute) {
        return getColumnX(region, column, absolute);
    }

    /** The row under the y in the region (see getRowAt). */
    public int getRowIndexAt(int region, int y, boolean absolute) {
        return getRowAt(region, y, absolute);
    }

    /** The column under the x in the region (see getColumnAt). */
    public int getColumnIndexAt(int region, int x, boolean absolute) {
        return getColumnAt(region, x, absolute);
    }

    /** The width of columns start through end at the view's zoom. */
    public int getColumnSpan(int start, int end) {
        return getColumnsWidth(start, end);
    }

    /** The height of rows start through end at the view's zoom. */
    public int getRowSpan(int start, int end) {
        return getRowsHeight(start, end);
    }

    /** The row's height at the view's zoom. */
    public int computeVerticalScroll(int row) {
        return getRowHeight(row);
    }

    /** How far the region's rows are scrolled down from its first row. */
    public int getRegionScrollY(int region) {
        RegionSettings settings = (RegionSettings) sheetModel.getChild(region);
        return settings == null ? 0 : settings.getOriginY();
    }

    // ---- repaint, state and actions under the names their callers use ----

    /** Repaints the area from left, top to right, bottom. */
    public void repaintArea(int left, int top, int right, int bottom) {
        postInvalidate(left, top, right, bottom);
    }

    /** Shows the sheet at the index (FileHelper's twin passages call activateSheet for it). */
    public void selectSheet(int sheetIndex) {
        activateSheet(sheetIndex);
    }

    public boolean isBusy() {
        return activeSheet.isBusy();
    }

    public boolean isBookProtected() {
        return workbook.isBookProtect();
    }

    /** True when every bit of flag is set in the status flags. */
    public boolean hasStatusFlag(int flag) {
        return hasMode(flag);
    }

    /** Answers the numbered query the way getPivotValue does. */
    public Object query(int code, Object arg) {
        return getPivotValue(code, arg);
    }


    // ---- editing under the names the touch handlers and the application use ----

    /** Opens the cell editor on the cell with the caret shown (see editCell). */
    public boolean startEditing(int row, int col, boolean select) {
        return editCell(row, col, select, false);
    }

    /** Scrolls the active region so the cell shows. */
    public boolean showCell(int row, int col) {
        return showCell(-1, row, col);
    }

    /** Scrolls the region (the active one for a negative id) so the cell shows. */
    public boolean showCell(int region, int row, int col) {
        return selectCell(region, row, col);
    }

    /** Shows the soft keyboard for the open cell editor. */
    public void showCellInput() {
        CellEditor editor = getCellEditor();
        if (editor != null && editor.getWord() != null) {
            editor.getWord().showSoftInput();
        }
    }

    /** Ends the input method's composing text in the open cell editor, so its text is final. */
    public void finishInput() {
        ControlObject editor = getSsMainControl().getActiveEditor();
        if (editor instanceof SheetCellEditor) {
            STWord word = editor.getWordModel();
            if (word != null) {
                word.finishComposingText();
            }
        }
    }

    /** Hides the soft keyboard of this view's window. */
    public void hideSoftInput() {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** A read-only or signing view: the cells cannot be edited. */
    public boolean isReadOnly() {
        return MainApp.getInstance().isReadOnlyView() || MainApp.getInstance().isSignView();
    }

    /** The view shows a chart sheet's chart. */
    public boolean isChartMode() {
        return getSheetChart() != null;
    }


    // ---- panes as the drawing view reads them ----

    /** The vertical scroll bar's width; a view of container type 2 has no scroll bars. */
    public int getScrollBarWidth(int viewId) {
        return containerType == 2 ? 0 : SheetSizes.verticalBarWidth;
    }

    /** The height of the bottom bar that holds the horizontal scroll bar and the tabs. */
    public int getScrollBarHeight(int viewId) {
        return containerType == 2 ? 0 : SheetSizes.bottomBarHeight;
    }


    /** Where the sheet's left edge lies in the region's view: negative once scrolled right. */
    public int getMinOffsetX(int region) {
        return getColumnX(region, 0, false);
    }

    /** Where the sheet's top edge lies in the region's view: negative once scrolled down. */
    public int getMinOffsetY(int region) {
        return getRowY(region, 0, false);
    }


    public int getFirstVisibleRow(int region) {
        return getFirstRow(region);
    }

    public int getFirstVisibleColumn(int region) {
        return getFirstColumn(region);
    }

    public int getLastVisibleColumn(int region) {
        return getLastColumn(region);
    }

    /** The sheet x at the region's left edge: how far the region is scrolled from column 0. */
    public int getViewLeft(int region) {
        return -getMinOffsetX(region);
    }

    /** The sheet y at the region's top edge: how far the region is scrolled from row 0. */
    public int getViewTop(int region) {
        return -getMinOffsetY(region);
    }

    /** The sheet x at the region's right edge. */
    public int getViewRight(int region) {
        return getViewLeft(region) + getRegionLength(0, region);
    }

    /** The sheet y at the region's bottom edge. */
    public int getViewBottom(int region) {
        return getViewTop(region) + getRegionLength(1, region);
    }


    // ---- keeping a cell in view in split and frozen layouts ----

    /** Split panes: scrolls the panes so the cell shows; answers how far they moved. */
    private int ensureVisibleSplit(int viewId, int row, int col) {
        return ensureCellVisible(sheetModel, row, col);
    }

    /** Frozen panes: scrolls the unfrozen panes so the cell shows; answers how far they moved. */
    private int ensureVisibleFrozen(int viewId, int mode, int row, int col) {
        return ensureCellVisibleInFrozen(sheetModel, row, col, sheetModel.getFreezeRow(), sheetModel.getFreezeColumn());
    }


    /** Whether the row header width changes between the two last row numbers shown. */
    private boolean hasWidthChanged(int oldRowNumber, int newRowNumber) {
        return hasDigitLengthMismatch(oldRowNumber, newRowNumber);
    }

    /** Redraws both split bars after the panes were laid out again. */
    private void refreshSplitBar() {
        hSplitDivider.refresh();
        vSplitDivider.refresh();
    }


    /** While a cell is edited, the formula bar hears of every range picked on the sheet. */
    private void attachFormulaBar(FormulaBar bar) {
        if (bar != null) {
            setRangeListener(bar);
        }
    }

    /** Draws the traced precedent and dependent arrows: all panes again. */
    private void refreshAuditing() {
        repaintAll();
    }


    /** A chart of the sheet is being edited in the drawing view. */
    public boolean isChartEditing() {
        return borderDrawer != null && borderDrawer.isChartEditing();
    }

    /** Shows or hides the caret of the open cell editor. */
    public void updateCaret(boolean visible) {
        CellEditor editor = getCellEditor();
        if (editor != null && editor.getWord() != null) {
            editor.getWord().getCaret().setVisible(visible);
        }
    }


    /** The last row the region shows (the drawing view clamps drags at the sheet's last row). */
    public int getRegionRow(int region) {
        return lastVisibleRow(region);
    }

    /** The last column the region shows. */
    public int getRegionColumn(int region) {
        return lastVisibleColumn(region);
    }


    /** How far the region's view is scrolled right: the sheet's left edge lies that far left. */
    public int getScrollX(int region) {
        return -getMinOffsetX(region);
    }

    /** How far the region's view is scrolled down: the sheet's top edge lies that far up. */
    public int getScrollY(int region) {
        return -getMinOffsetY(region);
    }

    /** Scrolls the region's view so that (x, y) of the sheet is at its top left. */
    public void scrollTo(int region, int x, int y) {
        scrollByDelta(x - getScrollX(region), y - getScrollY(region));
    }

    /** The content of the active sheet's cell, or null when the cell is empty. */
    public Object getCell(int row, int column) {
        emo.book.model.SheetView sheet = getActiveSheet();
        return sheet != null ? sheet.getCellData(row, column) : null;
    }

    /** Opens the cell editor on a cell with the caret shown (see startEditing). */
    public boolean editCell(int row, int col, boolean select) {
        return editCell(row, col, select, false);
    }

    // ---- the names the preview renderer, touch handlers and key handler use ----

    /** The thread a preview renderer draws this view on, while bound. */
    private volatile Thread renderThread;

    public Thread getcurrentThread() {
        return this.renderThread;
    }

    /** Binds the calling thread as this view's render thread. */
    public void bindRenderThread() {
        this.renderThread = Thread.currentThread();
    }

    public void unbindRenderThread() {
        this.renderThread = null;
    }

    /** Whether a preview renderer draws this view for printing (PreviewRenderer.setPrinting). */
    private boolean printMode;

    /** Whether this view draws a preview image rather than the live sheet (PreviewRenderer.setPreview2). */
    private boolean previewMode;

    public void setPrinting(boolean printing) {
        this.printMode = printing;
    }

    /** Printing keeps the drawing in sheet units: the preview renderer then leaves out the canvas' device scale. */
    public boolean isPrintMode() {
        return this.printMode;
    }

    public void setPreview(boolean preview) {
        this.previewMode = preview;
    }

    public boolean isPreview() {
        return this.previewMode;
    }

    /** Whether the sheet runs right to left, so x positions are mirrored. */
    public boolean isMirrored() {
        return isRightToLeft();
    }

    /** Whether objects may not be inserted or moved: the active sheet is protected. */
    public boolean isObjectsLocked() {
        return activeSheet != null && activeSheet.isProtected();
    }

    /** Scrolls the pane so that the cell becomes its first visible row and column. */
    public void setViewAnchor(int region, int row, int column) {
        if (region < 0) {
            region = getActiveRegionViewID();
        }
        scrollToCell(region, row - getFirstRow(region), column - getFirstColumn(region));
    }

    /** The row header's width (0) or the column header's height (1). */
    public int getHeaderWidth(int which) {
        return which == 0 ? getRowHeaderWidth() : getColumnHeaderHeight();
    }

    /** Repaints the cell. */
    public void refreshCell(int row, int column) {
        com.android.a.a.ae bounds = getCellBounds(row, column);
        if (bounds != null) {
            postInvalidate(bounds.a, bounds.b, bounds.a + bounds.c, bounds.b + bounds.d);
        }
    }

    /** Pixel position, on the sheet, of the first column the pane shows. */
    public int getFrozenOffsetX(int region) {
        return sheetModel != null ? sheetModel.getRegionX(region) : 0;
    }

    /** Pixel position, on the sheet, of the first row the pane shows. */
    public int getFrozenOffsetY(int region) {
        return sheetModel != null ? sheetModel.getRegionY(region) : 0;
    }

    /** Width of the frozen columns: those before the split column. */
    public int getFrozenWidth(int region) {
        int split = sheetModel != null ? sheetModel.getScaledWidth() : 0;
        int width = 0;
        for (int c = 0; c < split; c++) {
            width += getColumnWidth(c);
        }
        return width;
    }

    /** Height of the frozen rows: those above the split row. */
    public int getFrozenHeight(int region) {
        int split = sheetModel != null ? sheetModel.getScaledHeight() : 0;
        int height = 0;
        for (int r = 0; r < split; r++) {
            height += getRowHeight(r);
        }
        return height;
    }

    /** Re-places and resizes the in-cell editor after its text changed, keeping the caret. */
    public void updateEditor() {
        layoutEditor(false);
    }

    /** Whether the sheet shows more than one pane: split or frozen rows or columns. */
    public boolean isMultiRegion() {
        return getSplitFreezeType() != 0;
    }

    /**
     * A pinch zoom of a sheet with panes keeps the top-left corner in place, so the frozen rows
     * and columns stay where they are.
     */
    public boolean scalesFromOrigin() {
        return isMultiRegion();
    }

    /**
     * Whether pane region (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) exists in the
     * given layout, or in this view's own layout when layout is null.
     */
    public boolean hasRegion(int region, ObjectLayout layout) {
        RegionSettings[] panes = (layout != null ? layout : sheetModel).getCells();
        return panes != null && region >= 0 && region < panes.length && panes[region] != null;
    }

    /** Sheet pixel position of the first column of pane region; 0 when the pane is absent. */
    public int getRegionX(int region) {
        return sheetModel.getRegionX(region);
    }

    /** Sheet pixel position of the first row of pane region; 0 when the pane is absent. */
    public int getRegionY(int region) {
        return sheetModel.getRegionY(region);
    }

    public int getRegionStartX(int region) {
        return getRegionX(region);
    }

    public int getRegionStartY(int region) {
        return getRegionY(region);
    }

    /**
     * Ends a pinch zoom: the cached image stands in for the sheet until the redraw at the cache's
     * scale is done (the redraw then drops it), and the zoom is set to that scale. The event that
     * applies the zoom puts the cached top-left cell back (restoreTablePosition).
     */
    public void applyScaleCache(ScaleCacheSS cache, boolean destroyOld) {
        setScaleCache(cache, destroyOld);
        setZoom(unscale(cache.getCacheScale()));
    }

    /**
     * How far the pane under view point (x, y) is scrolled, as {right, down}: adding it to a
     * point of that pane gives sheet coordinates.
     */
    public int[] getScrollOffset(int x, int y) {
        int region = SheetLayoutUtil.getFreezeRegion(this, false, x, y);
        return new int[]{getScrollX(region), getScrollY(region)};
    }
    /** The horizontal step the scroll handler applies; see scrollStepY. */
    private int scrollStepX;
    /** Whether a fling or drag scroll is running. */
    private boolean scrolling;

    /** Marks whether a fling or drag scroll is running. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /**
     * The default scroll range for a view extent: two extents, so that there is always one
     * screen to scroll to past the first; the range grows from there as the view moves on.
     */
    private int computeScrollRange(int extent) {
        return extent * 2;
    }

    /**
     * After a change of rows or columns in a frozen sheet: with toSplit the unfrozen panes go
     * back to the split position (the first cell after the frozen ones), else they scroll so the
     * active cell shows.
     */
    public void scrollToSplit(boolean toSplit) {
        if (toSplit) {
            int dx = -getOffsetX();
            int dy = -getOffsetY();
            if (dx != 0 || dy != 0) {
                scrollByDelta(dx, dy);
            }
        } else {
            ensureVisible(getActiveRegionViewID(), getActiveRow(), getActiveColumn());
        }
    }

    /** Scrolls the one pane so that the cell shows (scrollCellIntoView). */
    public int ensureVisible(int region, int row, int col) {
        return scrollCellIntoViewCompat(region, row, col);
    }

    /**
     * Scrolls the pane so that the row and the columns col .. col + columns - 1 show (as many of
     * them as fit, col first); answers 1 when the pane moved, else 0.
     */
    public int ensureVisible(int region, int row, int col, int columns) {
        Rect visible = getCellRect(region);
        if (visible == null) {
            return 0;
        }
        int rows = 0;
        int cols = 0;
        if (row < visible.top) {
            rows = row - visible.top;
        } else if (row >= visible.bottom) {
            rows = row - visible.bottom + 1;
        }
        int last = col + Math.max(columns, 1) - 1;
        if (col < visible.left) {
            cols = col - visible.left;
        } else if (last >= visible.right) {
            cols = Math.min(last - visible.right + 1, Math.max(col - visible.left, 1));
        }
        return scrollToCell(region, rows, cols) ? 1 : 0;
    }

    /** Redraws the selection after an undo or redo changed the cells. */
    public void repaintSelection() {
        selectRange.refreshSelection();
    }

    /** Applies a zoom on the worker thread: the sheets and panes are laid out at the new scale. */
    private void setZoomInner(float zoom) {
        setZoomNoUndo(zoom);
        postInvalidate();
    }
    /** Redraws the horizontal split bar after the picked reference range changed. */
    private void updateHorizontalSplit() {
        hSplitDivider.refresh();
    }

    /** Redraws the vertical split bar after the picked reference range changed. */
    private void updateVerticalSplit() {
        vSplitDivider.refresh();
    }

    /** Places the in-cell editor again after the sheet's cells moved under it. */
    private void syncEditor() {
        layoutEditor(false);
    }

    /** Whether the user is picking a cell range for a formula or dialog. */
    public boolean isPickingRange() {
        return getSsMainControl().isRangePicking();
    }

    /** The input mode of the sheet controller (0 when no cell input is under way). */
    public int getInputMode() {
        return getSsMainControl().getInputMode();
    }

    /**
     * 1 when the region is frozen along x: with columns frozen (bit 8) the left panes, regions 0
     * and 2, do not scroll sideways; else 0.
     */
    public int getFreezeFlagX(int region) {
        return (getSplitFreezeType() & 8) != 0 && (region == 0 || region == 2) ? 1 : 0;
    }

    /**
     * 1 when the region is frozen along y: with rows frozen (bit 4) the top panes, regions 0 and
     * 1, do not scroll up or down; else 0.
     */
    public int getFreezeFlagY(int region) {
        return (getSplitFreezeType() & 4) != 0 && (region == 0 || region == 1) ? 1 : 0;
    }

    /** Hands the view's selected ranges to the sheet controller, which keeps its own copy. */
    public void syncSelection() {
        getSsMainControl().syncSelection(getSelectVector(), activeSheet);
    }

    // ---- the names the headers, the selection border, the tab bar and the formula bar use ----

    /** The view's content width (axis 0) or height (axis 1), without the scroll and tab bars. */
    public int getSize(int axis) {
        return axis == 0 ? getContentWidth(activeSheetViewID) : getContentHeight(activeSheetViewID);
    }

    /** getSize scaled by the zoom, for zooms above 100% where the drawn sheet outgrows the view. */
    public int getZoomedSize(int axis) {
        return (int) (getSize(axis) * getZoom());
    }

    /** The row header's width (0) or the column header's height (1) at the current zoom. */
    public int getZoomedHeaderWidth(int which) {
        if (which == 0) {
            return rowHeader2 != null && getRowHeaderWidth() != 0 ? rowHeader2.getWidth(getZoom()) : 0;
        }
        return columnHeader != null && getColumnHeaderHeight() != 0 ? columnHeader.getRowHeightForZoom(getZoom()) : 0;
    }

    /** The header size along the axis (see getHeaderWidth). */
    public int getContentSize(int axis) {
        return getHeaderWidth(axis);
    }

    /** The header size along the axis at the current zoom (see getZoomedHeaderWidth). */
    public int getScaledContentSize(int axis) {
        return getZoomedHeaderWidth(axis);
    }

    /** The view x where the pane region starts. */
    public int getViewX(int region) {
        return computeSplitRect(region).a;
    }

    /** The view y where the pane region starts. */
    public int getViewY(int region) {
        return computeSplitRect(region).b;
    }

    /** The pane region's height. */
    public int getRegionHeight(int region) {
        return computeSplitRect(region).d;
    }

    /** The last row shown in the pane region. */
    public int getRegionEndRow(int region) {
        return lastVisibleRow(region);
    }

    /** Scrolls the pane one step toward the cell; direction 1 left, 2 right, 3 up, 4 down. */
    public int scrollBy(int region, int row, int column, int direction) {
        return keyScroll(region, row, column, direction);
    }

    /**
     * Scrolls the pane region by deltaRow rows and deltaColumn columns: its first visible cell
     * moves that far, clamped to the grid (last row 1048575, last column 16383).
     */
    public void scrollBy(int region, int deltaRow, int deltaColumn) {
        int firstRow = getRegionStartRow(region);
        int firstColumn = getRegionStartColumn(region);
        int row = Math.max(0, Math.min(1048575, firstRow + deltaRow));
        int column = Math.max(0, Math.min(16383, firstColumn + deltaColumn));
        scrollTo(region, getScrollX(region) + getColumnX(region, column, false) - getColumnX(region, firstColumn, false),
                getScrollY(region) + getRowY(region, row, false) - getRowY(region, firstRow, false));
    }

    /**
     * Whether cells may be selected by touch: not on a chart sheet and not while the view is
     * locked by an input or an edit (see isLocked).
     */
    public boolean isTouchSelectEnabled() {
        return activeSheet != null && !activeSheet.isChartSheet() && !isLocked();
    }

    public boolean canSelect() {
        return isTouchSelectEnabled();
    }

    public boolean isSelectionAllowed() {
        return isTouchSelectEnabled();
    }

    /** The cells cannot be edited (see isReadOnly). */
    public boolean isViewOnly() {
        return isReadOnly();
    }

    public boolean isArabic() {
        return isRightToLeft();
    }

    public boolean isShowing() {
        return isShown();
    }

    public boolean isInCellEdit() {
        return isCellEditing();
    }

    public void cancelCellEditing() {
        stopCellEditing();
    }

    public boolean commitEditing() {
        return stopEditing();
    }

    /** After the sheet tab's name editor closed: focus and redraw go back to the sheet. */
    public void refreshAfterEdit() {
        requestSheetFocus();
        refreshView();
    }

    /** After the tabs were reordered: the tab bar and the sheet are laid out again. */
    public void refreshTabsLayout() {
        tabBar.requestLayout();
        refreshLayout();
    }

    /** Whether a range is being picked for the formula being typed (see isPickingRange). */
    public boolean isFormulaSelecting() {
        return isPickingRange();
    }

    /** The cell edit mode of the sheet controller: 0 input, 1 edit. */
    public int getEditMode() {
        return getSsMainControl().getScale();
    }

    /**
     * Draws the reference borders of the formula being typed: the ranges that the current
     * selection text names on the active sheet. Without force only in formula mode.
     */
    public void showFormulaBorder(boolean force) {
        if (!force && !getSsMainControl().isLocked()) {
            return;
        }
        selectRange.clearRanges();
        String text = getCurrentSelectRange();
        emo.style.FormulaToken[] tokens = text == null || activeSheet == null ? null : activeSheet.getFormulaTokens(text);
        if (tokens != null) {
            for (emo.style.FormulaToken token : tokens) {
                if (token != null && token.getSheetId() == activeSheet.getSheetId()) {
                    selectRange.addRange(token.indexA, token.indexB, token.indexC, token.indexD, false);
                }
            }
        }
        repaintSelection();
    }

    /** After text was deleted in the cell editor: the editor is laid out again to its shorter text. */
    public void clearCellEditor() {
        updateEditor();
    }

    /** The selection's drag points are not shown outside the edit view. */
    public boolean isSelectHandleHidden() {
        return !MainApp.getInstance().isEditView();
    }

    // ---- the resize pointers that the headers show while a column or row border is dragged ----

    /** The row border being dragged is now at y. */
    public void moveResizeGuide(int y) {
        int x = bottomHandleX;
        invalidateTopHandle();
        if (x == -1) {
            return;
        }
        bottomHandleX = x;
        bottomHandleY = y;
        invalidateRowHandle();
    }

    /** Redraws the up and down arrows at the stored row pointer (see invalidateTopHandle). */
    private void invalidateRowHandle() {
        int x = bottomHandleX, y = bottomHandleY;
        if (x == -1 || y == -1 || mArrowUp == null || background == null) {
            return;
        }
        int left = x - Math.max(mArrowUp.getBounds().width(), background.getBounds().width()) / 2;
        int right = x + Math.max(mArrowUp.getBounds().width(), background.getBounds().width()) / 2;
        postInvalidate(left, y - drawMargin - mArrowUp.getBounds().height(), right,
                y + drawMargin + background.getBounds().height());
    }

    /** Whether a redraw is pending: dataChanged, set by the scroll handler (and refreshView), cleared by the next draw. */
    public boolean isRepaintPending() {
        return dataChanged;
    }

    /** Puts back a selection that the sheet saved (its vector of ranges, see getSavedSelection). */
    @SuppressWarnings("unchecked")
    public void restoreSelection(Object saved) {
        if (saved instanceof Vector) {
            setSelectVector((Vector<CellRange>) saved);
        }
    }

    /*
     * Whether this renderer draws a preview picture, set through PreviewRenderer.setPreviewPicture2;
     * only set, kept as read.
     */
    private boolean previewPicture;

    /** Sets whether this renderer draws a preview picture. */
    public void setPreviewPicture(boolean preview) {
        this.previewPicture = preview;
    }

    /*
     * Whether this renderer draws the picture of a cell range (RangeObject): RangeObject's paint
     * turns it on before drawing the range and off after (PreviewRenderer.setRangeObjectEnabled);
     * only set, kept as read.
     */
    private boolean rangeObject;

    /** Sets whether this renderer draws the picture of a cell range. */
    public void setRangeObject(boolean state) {
        this.rangeObject = state;
    }

    /*
     * Whether the sheet's row count changed: the drawing view sets it when its shape event of
     * type 2 arrives (SheetDrawView); only set, kept as read.
     */
    private boolean rowCountChanged;

    /** Sets whether the sheet's row count changed. */
    public void setRowCountChanged(boolean changed) {
        this.rowCountChanged = changed;
    }

    /*
     * The scale the preview renderer draws a range at (PreviewRenderer.drawCellRange: the canvas'
     * device scale, or 1 and 1 in print mode, when the window decides the size; the fitted scale
     * when the data does), x and y; only set, kept as read.
     */
    private double userScaleX = 1.0;
    private double userScaleY = 1.0;

    /** Sets the horizontal and vertical scale this renderer draws at. */
    public void setUserScale(double scaleX, double scaleY) {
        this.userScaleX = scaleX;
        this.userScaleY = scaleY;
    }

    /**
     * Set (true) by PreviewRenderer.drawCellRange before it paints a cell range through this
     * renderer; only set, kept as set.
     */
    private boolean linkRange;

    public void setIsLinkRange(boolean linkRange) {
        this.linkRange = linkRange;
    }

    /*
     * The area the preview renderer draws a range into (PreviewRenderer.drawCellRange: the
     * target rectangle, or the range's fitted size when the data decides it), with the workbook
     * and sheet it draws from; only set, kept as set.
     */
    private float previewX;
    private float previewY;
    private float previewWidth;
    private float previewHeight;
    private Workbook previewBook;
    private emo.book.model.SheetView previewSheet;

    /** Sets the area (x, y, width, height) and the workbook and sheet this renderer draws. */
    public void setViewBounds(float x, float y, float width, float height, Workbook book,
            emo.book.model.SheetView sheet) {
        this.previewX = x;
        this.previewY = y;
        this.previewWidth = width;
        this.previewHeight = height;
        this.previewBook = book;
        this.previewSheet = sheet;
    }
}
