/*
 * Hosts one opened document at a time inside this FrameLayout and routes every command and query
 * to it. openFile works out the file type, looks for an autosave copy and hands reading to
 * FileReaderHandler, whose onCreateView callback calls createView to build the sheet,
 * word-processing, presentation, HTML or OFD view, an InkController and a gesture proxy. After
 * that, integer action ids arrive through actionEvent and value requests through getActionValue,
 * and ids not handled here go on to the active ApplicationPane held in iControl. The static
 * instance, applicationType (derived from msFileType), viewMode and the undo and dirty flags are
 * shared by every method. dispose tears it all down and clears instance, so getInstance returns
 * null from then on.
 */
package emo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.a.a.ae;
import com.android.a.a.b.b;
import com.android.a.a.g;
import com.android.a.a.j;
import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.BrowserViewInterFace;
import com.cyvelia.DocumentPositionInfo;
import com.cyvelia.OfdDocumentView;
import com.cyvelia.PGDocumentView;
import com.cyvelia.ZoomModel;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.bean.SSCommentData;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.AssetFontCopier;
import emo.commonkit.font.SymbolFontMapper;
import emo.commonkit.ink.InkController;
import app.doors.DoorsDocument;
import app.shape.edit.CellChange;
import emo.editor.control.EditableObject;
import emo.main.thumbnail.MyAdapter;
import emo.image.ZoomRatio;
import emo.ofd.control.OFDApp;
import emo.ofd.oobject.ODocument;
import emo.pg.ptext.PUtilities;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationView;
import emo.presentation.view.SlideView;
import emo.resource.label.ResourceStrings;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.beans.tabbar.ChartDataSourceChooser;
import emo.ss.beans.tabbar.SheetTabBar2;
import emo.ss.embed.SheetView;
import emo.ss.embed.SheetHost;
import emo.system.StoragePaths;
import emo.system.MessageDialog;
import app.wp.control.EWord;
import app.wp.control.WordProcessor;
import emo.wp.funcs.find.FindAllHighlighter;
import emo.web.WebDocumentView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.sysafen.browser.pg.BrowserPgView;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import emo.graphics.ShapeTouchHandler;
import emo.i.i.layout.RootView;
import emo.table.control.TableHandleController;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import android.os.Bundle;
import com.syrotro.weLink.WeLinkUtil;
import emo.commonkit.ShapeUtils;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditorConfig;
import emo.editor.control.ViewController;
import emo.editor.event.action.SlideCommand;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.ShadowEffects;
import app.shape.edit.ShapeFlags;
import app.shape.edit.ThreeDEffects;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.WordTouchHandler;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.beans.tabbar.SheetTabBar3;
import emo.ss.beans.tabbar.SheetTabBarPhone;
import emo.system.ErrorLog;
import app.wp.control.WPControlUtil;
import app.wp.control.WPTouchController;
import emo.wp.funcs.find.WpGoto;
import emo.wp.funcs.wpshape.WPShapeMediator;
import android.view.KeyEvent;
import com.android.a.a.b.a;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsRecord;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.beans.formulabar.FunctionListPane;
import emo.ss.embed.StatusBarBase;
import emo.ss.explain.FormulaBarView;
import emo.ss.layout.InputStateController;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.layout.ViewUtil;
import emo.wp.model.RevisionRangeFinder;
import com.android.internal.awt.AndroidGraphics2D;
import app.doors.DocumentRegistry;
import emo.image.ShapePaints;
import emo.main.thumbnail.ImageLoader;
import emo.g.rotate.ObjectPopup;
import emo.simpletext.model.AttributeUtils;
import emo.system.link.ClipBoard;
import emo.chart.attr.ChartObject;
import emo.editor.control.ShapeAttributes;
import emo.filter.model.FilterCriteria;
import app.shape.edit.SelectionAttrs;
import emo.drawing.geom.ShapeGeometry;
import emo.shape.fill.FillPresets;
import emo.ss.beans.selection.CellSelector;
import emo.ss.celleditor.SheetCellEditor;
import emo.table.control.TableControlUtil;
import app.wp.control.TextObject;
import java.text.DecimalFormat;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Environment;
import emo.book.model.ControlObject;
import emo.wp.layout.PageView;
import emo.wp.layout.ParagraphView;
import emo.wp.model.WPDocumentTextUtil;
import java.io.FileOutputStream;
import java.util.Date;
import android.view.inputmethod.InputMethodManager;
import app.table.state.TableCellEditor;
import emo.i.i.layout.LayoutView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.IDocumentListener;
import emo.doc.model.Paragraph;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import app.wp.control.WPManager;
import emo.wp.layout.DocumentView;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import android.content.res.Configuration;
import android.app.AlertDialog;
import android.content.DialogInterface;
import emo.chart.control.VChart;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.attr.ShapeStyleAttr;
import emo.editor.control.EditModel;
import emo.pg.model.SlideHelper;
import app.wp.control.ActionManager;
import java.io.FileInputStream;
import android.app.Dialog;
import android.view.Gravity;
import emo.book.model.Workbook;
import emo.pg.model.group.Slide;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.common.dialog.PageSetupUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import emo.doors.undo.UndoManager;
import emo.editor.control.ActiveSelection;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.event.SelectionEvent;
import emo.style.PictureObject;

/**
 * 文件查看入口类
 */
public class MainApp extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, com.android.a.a.b.b, DocumentViewEventListener {

    private static final String TAG = "MainApp";
    /**
     * Set at the end of the constructor and cleared twice in dispose; static helpers such as
     * createBitmap and getResourceString read it.
     */
    private static MainApp instance;
    /**
     * Created lazily by setDrawingCache. Each thread keeps its own value, so isDrawingScaleCache
     * returns false on any thread that never called setDrawingCache.
     */
    private static ThreadLocal<Boolean> isDrawingScaleCache;
    /**
     * Backs registerService and getService. A Hashtable rejects null keys and values, so
     * registerService with a null id throws, while getService checks for a null key first.
     */
    private final Hashtable serviceTable = new Hashtable();
    /**
     * Reused by setPageNum so each toast placement does not allocate a new Rect.
     */
    private final Rect vRect = new Rect();
    /**
     * Built once by getScreenSize from iWidth and iHeight as they are at that first call; later
     * resizes do not replace it.
     */
    public com.android.a.a.j screenSize;
    /**
     * Starts at -1 and is set by action 452. When it is 1, sign mode still passes finger touches
     * to the document and sends only stylus and eraser touches to the ink overlay, and
     * isReadOnlyView treats sign mode as read-only.
     */
    public int is_split_control = -1;
    /**
     * Cleared by actions 410 and 451; not read anywhere in this class.
     */
    public boolean is_isf_stop = false;
    /**
     * Created in createView with a per-type code (0 sheet, 1 word processing, 2 presentation, 38
     * OFD), bound to the mediator after the view exists, and released in dispose and by action
     * 410.
     */
    private InkController isfKit;
    /**
     * Created once by createAutoSaveInstance. Every touch-down on a document calls reset on it,
     * and onSaveInstance restarts it.
     */
    private AutoSaveHandle mAutoSaveHandle;
    /**
     * 记录宿主activityd的Activity
     */
    private Activity activity;
    /**
     * Set by action 496 to true when the payload is 2. In createView a horizontal word-processing
     * document is not added to the container and no proxy or ink controller is made for it.
     */
    public boolean isHorizontal;
    /**
     * 主控 具有控制各项业务逻辑的接口。
     */
    private MainControl mainControl;
    /**
     * 视图容器 存入View对象 组成视图
     */
    private FrameLayout viewContainer;
    /**
     * Inflated once on first sheet open and reused when a later sheet is opened in the same
     * instance.
     */
    private RelativeLayout ssViewFrame;
    private LinearLayout rl_frame_bottom;
    /**
     * 视窗对象 保存当前显示的
     */
    private View activeView;
    private RelativeLayout formulaToolbarContainer;
    /**
     * 0 for reading, 1 for editing and 2 for sign mode, as tested by isReadOnlyViewMode,
     * isEditView and isSignView.
     */
    private int viewMode;
    private boolean fullScreen = false;
    /**
     * False while the reader is still delivering the model. onFileEnd sets it true at once for
     * cache files, otherwise two seconds later; needAlertSave and isWpLayoutEnd wait for it.
     */
    private boolean readfileEnd;
    /**
     * Supplied by action 394; viewHeight subtracts it and the status bar height from the display
     * height.
     */
    private int toolbarHeight;
    /**
     * True from playPG until endShow or leaving full screen with a presentation reader; the
     * autosave callback postpones saving while it is set.
     */
    private boolean pgPlay = false;
    /**
     * Set from the isLogCreate argument of openFile and cleared when an autosave copy is opened or
     * a save completes. While it is true getFilePath and getFName add an "x" suffix.
     */
    private boolean isNewFile = false;
    public boolean fileRelevance = false;
    private TextView tv;
    /**
     * The active ApplicationPane: a SheetHost, WordProcessor or PresentationView. actionEvent and
     * getActionValue forward unhandled ids to it, and many methods assume it is non-null.
     */
    private ApplicationPane iControl;
    /**
     * Set by beforeSaveForReadView so that afterSaveForReadView undoes exactly one step after a
     * save, then cleared.
     */
    boolean isundo;
    boolean isundoing;
    //区分具体的应用类型
    private int applicationType = -1;
    private boolean isOpen = false;
    /**
     * Starts as the documentFlag passed to openFile, is refined by file detection and by the
     * reader's setFileType callback, and after each save is derived again from the saved file
     * name.
     */
    private int msFileType;
    /**
     * The pane's zoom percent from getActionValue(13) divided by 100, so 150 becomes 1.5; handed
     * to the gesture helper as its starting scale.
     */
    private float initZoomValue;
    private boolean willDispose;
    /**
     * Cleared by openFile and set by dispose; once set, onToolBarClick ignores every action except
     * 308, which closes.
     */
    private boolean closed;
    /**
     * Raised for the length of a manual or automatic save; the autosave runnable skips its run
     * while it is set.
     */
    private boolean saveFile;
    private boolean isAutoSaving;
    private boolean hasBeginRead;
    private boolean reviseFlag;
    private boolean inkUpdateFlag = true;
    private String sendFileName;
    /**
     * Section margins of the first section, read in createView and set to null after layout
     * refreshes.
     */
    private short[] pageMargin;
    private OnFileOpen mListenerFileOpen;
    private IYozoApplication.OpenCallback openCallback;
    /**
     * Display height minus toolbarHeight and the status bar, or the whole height in full screen;
     * sent to the pane with action 12.
     */
    private int viewHeight;
    /**
     * Display width and height in pixels. createView sets iWidth to 0 just before resizeView,
     * which measures both again.
     */
    private int iWidth;
    private int iHeight;
    /**
     * Returned by getShapeType; getShapeMode replaces it with {1, 0, 5} when it switches shapeMode
     * to 1.
     */
    private int[] shapeType = new int[]{-1, -1, -1};
    boolean isScaleStart = false;
    private ODocument oDoc;

    private boolean isSaveAsPDFProcessing;
    /**
     * Set by action 20 and returned by getActionValue(20).
     */
    private int SStoPdfType;
    private int titleIndex = -1;
    /**
     * Replaced each time setupScaleMotionProxy runs, so it always belongs to the most recent
     * proxy; actions 23 to 25 drive its zoom animator.
     */
    private MultiTouchGestureHelper multiTouchGestureHelper;

    /**
     * Kept while a file is being read; setOpenDialogFlag and dispose call dispose on it and drop
     * it.
     */
    private FileReaderHandler mFileReaderHandler;

    private String CDKey1;
    private String CDKey2;
    /**
     * The opened document. Saves write it, dispose closes it through DocumentRegistry and releases
     * it, and most file-name helpers read it.
     */
    private DoorsDocument activeBinder;
    /**
     * Built lazily from iControl by getBrowserKit or getActionValue(497) and shared by the
     * presentation reader views.
     */
    private BrowserKit browserKit;
    /**
     * The presentation reader created when switching to read mode on non-phone devices; zoom, page
     * and ink requests check it before the edit view.
     */
    private BrowserViewInterFace browserView;
    /**
     * Exists only on phone and desk sheet layouts; chart data source actions 567 and 568 read and
     * write its range text.
     */
    private ChartDataSourceChooser choiceDataSource;
    /**
     * Created on the first call to getImageFileName and reused for the yyyyMMdd part of image
     * names.
     */
    private SimpleDateFormat dateFormat;
    private String downloadURL;
    /**
     * Set by editing actions and mode switches; needAlertSave only reports changes after it is
     * true.
     */
    private boolean enterEdit;
    /**
     * Cached by getActionValue(87) from the gradient info so that getActionValue(613) can describe
     * the same gradient later.
     */
    private com.android.a.a.g[] gradientColorArray;
    private float[] gradientFactorArray;
    private boolean hideInk;
    private boolean isLongPicViewShow;
    private boolean isWPScrolling;
    private MyAdapter myAdapter;
    private String openFilePath;
    /**
     * Built lazily by getPGPlayRectangle or replaced by setPGPlayRectangle.
     */
    private com.android.a.a.ae pgPlayRectangle;
    private PresentationView pview;
    private String returnValue;
    private RelativeLayout rl_chart_datasource_bar;
    private RelativeLayout rl_sheet_bar;
    private boolean scaleFlag;
    private boolean scrollFlag;
    /**
     * The shape mediator of the active view, taken from the sheet, word-processing or presentation
     * view in createView; the shape actions in actionEvent use it without a null check.
     */
    private CellChange shapeMediator;
    protected int shapeMode;
    /**
     * Held weakly so that a Toast kept across calls does not keep the activity alive; setPageNum
     * reuses it while it is still reachable.
     */
    private WeakReference<Toast> toastRef;
    private String uploadURL;
    private View view_sheet_shadow;
    WordProcessor wordProcessor;
    public boolean mEditComment = true;
    public SSCommentData mSSCommentRect = null;
    public int mCommentId = -1;
    public boolean mHideInput = false;
    public EditableObject mSolidObject = null;
    public int mBrushState = 0;
    public int mPgcurrentPage = -1;
    public Rect mPgCommentRect = null;
    private OfdDocumentView ofdDocumentView = null;
    private WebDocumentView htmlReadView = null;
    private PGDocumentView pgBrowserView = null;
    /**
     * Remembers the presentation page, offsets and zoom before the phone reader is destroyed, so
     * the reader rebuilt in ConfigurationChanged or setSwitchPgView reopens at the same place.
     */
    private final DocumentPositionInfo pgViewPositionInfo = new DocumentPositionInfo();
    private boolean isOA = false;
    public boolean openDialogFlag = true;
    private boolean isFullOpen = false;
    /**
     * -2 means no revision status was supplied; otherwise action 479 stores the value, createView
     * applies it, and quitRevise keeps tracking on only in OA mode when it is above 1.
     */
    private int reviseStatus = -2;
    /**
     * At most one of the three sheet tab bars is created in createView, depending on
     * SystemConfig.PHONE, SystemConfig.DESK or neither, so every use checks for null.
     */
    private SheetTabBar3 spreadsheetTabBar = null;
    private SheetTabBarPhone sheetTabBarPhone = null;
    private SheetTabBar2 sheetTabBarPadPro = null;
    /**
     * Set when another sheet is selected; saveWriteData then writes the file even when nothing
     * else has changed.
     */
    private boolean isSwitchSheet = false;
    private Drawable mCommentDrawable = null;
    private Drawable mCommentMultiDrawable = null;
    /**
     * The container children removed by startShow during a slide show, restored in the same order
     * by endShow.
     */
    private final ArrayList<View> mChildren_PgPlay = new ArrayList<>();
    /**
     * Starts at Integer.MIN_VALUE and is incremented on each updateUndo call that has an
     * UndoManager.
     */
    public int undoCount = Integer.MIN_VALUE;
    private boolean canUndo = false;
    private boolean canRedo = false;
    private boolean mPgCommentEdit = false;
    // 在表格应用中向当前工作表发送事件
    private final Runnable sheetEvent = new Runnable() {
        @Override
        public void run() {
            if (iControl instanceof SheetHost) {
                ((SheetView) iControl.getView()).getActiveSheet().fireEvent(1090519048L);
            }
        }
    };
    /**
     * Height baseline kept by onSizeChanged; isSoftInputPopup reports a keyboard when the current
     * height is below it.
     */
    private int initialHeight = 0;
    private boolean configurationChanged = false;
    /**
     * Recorded when a dialog opens (action 437) so that processDialogDismiss re-shows the keyboard
     * only if it was showing before.
     */
    private boolean hideSoftInputManual = false;
    boolean higgLightFlag = false;
    /**
     * Passed to MessageDialog.show by action 484.
     */
    private final MessageDialog.OnChoiceListener listener = new MessageDialog.OnChoiceListener() {
        @Override
        public void onChoose(int index) {
            View view = MainApp.getInstance().getApplicationPane().getView();
            // Only a SheetView reacts: its selection moves to cell (0, 0) and the dialog is
            // hidden. For any other view the choice is ignored.
            if (view instanceof SheetView) {
                ((SheetView) view).getSelectBorder().moveTo(0, 0);
                MainApp.getInstance().dialogHide();
            }
        }
    };
    /**
     * Rebuilt from scratch by getWPDocumentStructureText and handed to the application with action
     * 492 when not empty.
     */
    private final List<WPDocumentStructureParam> wpDocumentStructureNodeList = new ArrayList<>();
    /**
     * Makes sure the document listener that keeps the outline current is added only once per
     * instance.
     */
    private boolean bSetDocumentListener = false;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built this view; each message rebuilds the outline list.
     */
    private final Handler documentChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            getWPDocumentStructureText();
        }
    };
    /**
     * Holds the bitmap captured by the last posted getDrawingCache run.
     */
    private Bitmap mTempDrawingCache = null;
    private boolean isSaveasPdf = false;
    /**
     * Handles the private message codes posted to mainHandler; it returns true for each listed
     * code and false for any other so the Handler falls back to its default handling.
     */
    private final Handler.Callback mainHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;
            float zoom = 100.0F;
            switch (what) {
                // 10000001 and 10000007 are posted by createView and openFile and are consumed
                // here with no action.
                case 10000001:
                    break;
                // Reads the pane's zoom as an Integer percent, keeps 100 when the pane gives none,
                // and applies it to the presentation reader.
                case 10000002: {
                    Object actionValue = getActionValue(13);
                    if (actionValue != null) {
                        zoom = ((Integer) actionValue).intValue();
                    }
                    if (browserView != null) {
                        browserView.setZoomValue(zoom);
                        browserView.resizeView();
                    }
                    break;
                }
                // Example: at 150% with scrollY 3000 and a fit zoom of 100, the view scrolls to
                // 3000 / 150 * 100 = 2000, so the same part of the document stays in view.
                case 10000003:
                    if (iControl.getView() instanceof EWord) {
                        // 切换到适应宽度的缩放，并按比例保持滚动位置
                        STWord view = (EWord) iControl.getView();
                        float currentZoom = ContentTypeUtil.getManager().getCurrentViweZoom(view) * 100.0F;
                        float scrollY = view.getScrollY();
                        float fitZoom = getWpFitZoom(true);
                        actionEvent(13, fitZoom);
                        view.scrollTo(0, (int) (scrollY / currentZoom * fitZoom));
                    } else {
                        float fitZoom = getWpFitZoom(true);
                        actionEvent(13, fitZoom);
                    }
                    return true;
                // Saves the document with skipReSaveTip false through action 153.
                case 10000004:
                    actionEvent(153, false);
                    return true;
                case 10000005:
                    ProgressDialogUtil.Instance()
                            .setMessage(getResources().getString(R.string.a0000_continueload));
                    return true;
                case 10000007:
                    return true;
                default:
                    return false;
            }
            return true;
        }
    };
    /**
     * Bound to the main looper, so messages sent from any thread run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), mainHandlerCallback);
    /**
     * Positions of pages or slides picked for a long picture; onItemClick toggles entries and
     * selectAllLongPic fills it.
     */
    private List<Integer> selectLongPicList = new ArrayList<>();
    /**
     * Cleared while a PDF export or an image save runs and set again afterwards; read through
     * isNoThreadLoadImage.
     */
    private boolean noThreadLoadImage = true;
    private boolean isExportSingleImg = false;
    private boolean isHmScanToApp = false;
    private boolean isHmConnect = false;

    /**
     * The order matters: fonts are copied and parsed and symbol typefaces loaded before instance
     * is published, and MainControl is created last.
     */
    public MainApp(Activity activity) {
        super(activity);
        this.activity = activity;
        // Gives this view the container id that createView and dispose later look up, so lookups
        // resolve to this view.
        this.setId(R.id.a0000_main_view_container);
        isOpen = false;
        isFullOpen = false;
        new AssetFontCopier(this.activity);
        FontFileParseKit.parse();
        SymbolFontMapper.initTypefaces(getContext());
        MainApp.instance = this;
        mainControl = new MainControl();
        ResourceStrings rs = new ResourceStrings(activity);
    }

    /**
     * Paired with afterSaveForReadView, which undoes one step when this flag is set.
     */
    private void beforeSaveForReadView() {
        isundo = true;
    }

    /**
     * Reaches the framework method, since the public buildDrawingCache override only posts a call
     * to this one.
     */
    private void buildDrawingCacheDefault() {
        super.buildDrawingCache();
    }

    /**
     * Only word processing clears highlights, and only when the active editor from action 570 is
     * an EWord that has a highlighter; the search flag is reset after the refresh.
     */
    private void clearHighLight() {
        if (applicationType == 1) {
            final STWord wordProcessor = (STWord) getActionValue(570);
            if (wordProcessor == null || !(wordProcessor instanceof EWord)) {
                return;
            }
            wordProcessor.requestFocus();
            if (wordProcessor.getHighlighter() != null) {
                FindAllHighlighter.clearUp(wordProcessor.getDocument());
                wordProcessor.getHighlighter().clearPage();
                final EWord eWord = (EWord) wordProcessor;
                eWord.refresh();
                eWord.setIsFindSearch(false);
            }
        }
    }

    /**
     * Creates the AutoSaveHandle once per instance. Its callback skips a run during a slide show
     * by restarting the timer; otherwise it posts the save to the main thread, where it skips if a
     * save is already running, stops sheet cell editing, flushes ink and writes the document to
     * the autosave path while preFilePath stays the real file.
     */
    private void createAutoSaveInstance(final long openTime) {
        if (mAutoSaveHandle == null) {

            mAutoSaveHandle = new AutoSaveHandle(getContext(), activeBinder.getFilePath(), new AutoSaveHandle.AutoSaveCallback() {
                @Override
                public void saveFile() {
                    if (pgPlay) {
                        mAutoSaveHandle.restart();
                        return;
                    }
                    final String finalPath = mAutoSaveHandle.getAutoSavePath();
                    final String preFilePath = mAutoSaveHandle.getFilePath();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A manual save in progress wins; this autosave run is dropped rather
                            // than queued.
                            if (isSavingFile() == true)
                                return;// 正在保存
                            saveFile = true;
                            isAutoSaving = true;
                            YozoApplication.getInstance().performActionFromApplication(679, null);
                            try {
                                if (getActivePane() instanceof SheetView) {
                                    if (((SheetView) getActivePane()).isEditing()) {
                                        ((SheetView) getActivePane()).stopEditing();
                                    }
                                }
                                // Flushes sign-mode ink into the document so the autosave copy
                                // includes it.
                                packSolidObject(false);

                                FileWriterHandler writer;
                                writer = new FileWriterHandler(getContext(), getActivePane());
                                // The fourth argument false is passed as the edit-view flag that
                                // saveWriteData sets from isEditView.
                                writer.writeFile(activeBinder, false, finalPath, preFilePath, false, new FileWriterHandler.FileWriteCallback() {
                                    @Override
                                    public void onSaveFileEnd(File tmp, DoorsDocument doc, boolean inOrderOnly) {

                                        // After writing, the binder is pointed back at the real
                                        // file so later manual saves do not target the autosave
                                        // copy.
                                        isAutoSaving = false;
                                        ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                                        File file = new File(preFilePath);
                                        activeBinder.setFileName(file.getName());
                                        activeBinder.getDocumentSaver().setFile(file);

                                        // A target outside the manuscript directory is recorded
                                        // with the current time under its cache path. A target
                                        // inside that directory gets a backup copy instead.
                                        if (!finalPath.contains(StoragePaths.relativeManuscriptDir)) {

                                            // Works out the cache entry for uploads. If
                                            // CACHE_UPLOAD_PATH is found after position 0, index
                                            // moves to its end and the path keeps everything up to
                                            // 23 characters before that end, then "cache", then
                                            // the rest after the marker.
                                            int index;
                                            String cachePath = mAutoSaveHandle.getFilePath();
                                            index = preFilePath.indexOf(SystemConfig.CACHE_UPLOAD_PATH);
                                            if (index > 0) {
                                                index += SystemConfig.CACHE_UPLOAD_PATH.length();
                                                // Example: with the marker ending at index 60, the
                                                // first 37 characters are kept, "cache" follows, and
                                                // the path continues from index 60.
                                                cachePath = preFilePath.substring(0, index - 9 - 13 - 1) + "cache"
                                                        + preFilePath.substring(index);
                                            }

                                            // Records the autosave target and the current time
                                            // under cachePath so that a later open can find this
                                            // copy.
                                            AutoSaveHandle.saveAutoSavePath(getContext(), cachePath, finalPath,
                                                    System.currentTimeMillis());
                                        } else {
                                            // A manuscript saved over its own file needs no
                                            // separate copy, so the autosave path is cleared
                                            // instead.
                                            if (!finalPath.equals(preFilePath)) {
                                                // The backup name is the written file name, a plus
                                                // sign and the open time, so copies from different
                                                // sessions do not collide.
                                                AutoSaveHandle.copyFile(tmp.getPath(), StoragePaths.tmpDir + File.separator + tmp.getName()
                                                        + "+" + String.valueOf(openTime));
                                                getContext().sendBroadcast(new Intent("com.syrotro.file.auto_save"));
                                                manuscriptSaveComplete(finalPath);

                                            } else {
                                                mAutoSaveHandle.setAutoSavePath(null);
                                            }
                                        }

                                        // Reports the end of the autosave to the application: true
                                        // on success, false from onReSave, onSaveError or an
                                        // exception.
                                        YozoApplication.getInstance().performActionFromApplication(680, true);

                                        saveFile = false;
                                    }

                                    @Override
                                    public void onReSave(File tmp, boolean append) {
                                        saveFile = false;
                                        isAutoSaving = false;

                                        YozoApplication.getInstance().performActionFromApplication(680, false);
                                    }

                                    @Override
                                    public void onSaveError() {
                                        YozoApplication.getInstance().performActionFromApplication(680, false);
                                    }
                                });
                            } catch (Exception e) {
                                saveFile = false;
                                YozoApplication.getInstance().performActionFromApplication(680, false);
                                isAutoSaving = false;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the static instance, so it only works between construction and dispose.
     */
    public static Bitmap createBitmap(int resId) {
        return BitmapFactory.decodeResource(instance.getResources(), resId);
    }

    /**
     * Builds or rebuilds the OFD reader. The zoom model allows 1.0 to 2.5; the page of an existing
     * OfdDocumentView is kept and the old view destroyed before the new one is added and shown at
     * that page, so a rebuild after resizing keeps the reader's place.
     */
    private void createOfdView() {
        if (viewContainer == null) return;
        System.out.println("documentView createView");

        this.applicationType = 38;
        this.viewMode = 0;
        OFDApp ofdApp = new OFDApp(getContext(), activeBinder);
        ZoomModel zoomModel = new ZoomModel();
        zoomModel.setZoomValue_Min(1.0f);
        zoomModel.setZoomValue_Max(2.5f);


        /*记录原有位置*/
        int CURRENT_PAGE = 0;
        if (null != activeView) {
            if (activeView instanceof OfdDocumentView) {
                CURRENT_PAGE = ((OfdDocumentView) activeView).getCurrentPage();
                ((OfdDocumentView) activeView).destroyOfdDocumentView();
                activeView = null;
            }
        }

        this.ofdDocumentView = new OfdDocumentView(activity, this, zoomModel, ofdApp.getOWord(), isfKit);
        viewContainer.addView(ofdDocumentView);
        this.activeView = ofdDocumentView;

        ofdDocumentView.goToPage(CURRENT_PAGE);
        ofdDocumentView.showDocument();
    }

    private Bitmap getDrawingCacheDefault() {
        return super.getDrawingCache();
    }

    /**
     * 获取主入口
     */
    public static MainApp getInstance() {
        return instance;
    }

    /**
     * Returns {page, vertical offset} for the phone page reader, {page index, 0} for the
     * presentation reader, and null on phones with neither; on other devices it returns the edit
     * view's current column with 0.
     */
    private Object[] getPgViewContinueInfo() {
        if (SystemConfig.PHONE) {
            if (SystemConfig.PG_PHONE_BROWSER_VIEW) {
                if (pgBrowserView != null) {
                    return new Object[]{pgBrowserView.getPageToGoTo(true), pgBrowserView.getDistanceXY(true).y};
                }
            } else {
                if (browserView != null) {
                    return new Object[]{browserView.getPageIndex(), 0};
                }
            }
            return null;
        } else {
            return new Object[]{pview.getPresentation().getColumn(), 0};
        }
    }

    /**
     * Returns an empty string when no instance exists, for example after dispose.
     */
    public static String getResourceString(int resId) {
        if (instance != null) {
            return instance.activity.getString(resId);
        }
        return "";
    }


    /**
     * The status bar height comes from the application as id 395; anything that is not a Number
     * counts as 0.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        Object statusObj = YozoApplication.getInstance().requestValueFromApplication(395);
        if (statusObj instanceof Number) {
            statusBarHeight = ((Number) statusObj).intValue();
        }
        return statusBarHeight;
    }

    /**
     * Runs checkAppType, reads the touch-zoom ratio from a resource string, measures the display
     * and derives viewHeight; openFile calls it before reading starts.
     */
    private void initView() {
        checkAppType();
        ZoomRatio.ratio = Float.valueOf(activity.getResources().getString(R.string.a0000_TOUCH_ZOOM));//触控缩放
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        iWidth = display.getWidth();
        iHeight = display.getHeight();
        viewHeight = iHeight - toolbarHeight - getStatusBarHeight();
        MainTool.setContext(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns false both when setDrawingCache was never called and when it was called only on
     * another thread.
     */
    public static boolean isDrawingScaleCache() {
        ThreadLocal<Boolean> isDrawingScaleCache = MainApp.isDrawingScaleCache;
        Boolean cache = null;
        if (isDrawingScaleCache != null) {
            cache=isDrawingScaleCache.get();
        }

        return (cache != null && cache) ? true : false;
    }

    /**
     * After a dialog closes, the keyboard is shown again 200 ms later for the active word caret,
     * the editable sheet text or the slide's text editor, unless it had been hidden by hand before
     * the dialog. Any other applicationType throws IllegalStateException.
     */
    private void processDialogDismiss() {
        switch (applicationType) {
            case 1: {
                final STWord word = ((WordProcessor) iControl).getEWord();
                if (!word.getCaret().isActive()) {
                    return;
                }
                if (!hideSoftInputManual) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            word.showSoftInput();
                        }
                    }, 200);
                }
            }
            break;
            case 0:
                final SheetView table = getActiveTable();
                if ((!table.canEditTextObject())) {
                    return;
                }
                if (!hideSoftInputManual) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            table.showTextInputMethod();
                        }
                    }, 200);
                }
                break;
            case 2: {
                SlideView slide = (SlideView) ((PresentationView) iControl).getPresentation().getSpanX().getView();
                if (!slide.isEditing()) {
                    return;
                }
                View editor = slide.getEditor();
                if (!(editor instanceof EWord)) {
                    return;
                }
                final EWord word = (EWord) editor;
                if (!hideSoftInputManual) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            word.showSoftInput();
                        }
                    }, 200);
                }
            }
            break;

            default:
                throw new IllegalStateException("Unexpected value: " + applicationType);
        }
    }

    /**
     * Records whether the keyboard was hidden when the dialog appeared; actions 437 and 438 call
     * this and processDialogDismiss as a pair.
     */
    private void processDialogShow() {
        hideSoftInputManual = !isSoftInputPopup();
    }

    /**
     * Keeps only the page, so the phone reader reopens at the top of that slide.
     */
    private void savePgEditViewInfo() {
        pgViewPositionInfo.reSet();
        int page = getPresentationView().getPresentation().getColumn();
        pgViewPositionInfo.setPage(page);
    }

    /**
     * Captures page, page bounds, offsets and zoom from the phone reader; it must run before that
     * reader is disposed, as onConfigurationChanged and setSwitchPgView do.
     */
    private void savePgReadViewInfo() {
        pgViewPositionInfo.reSet();
        int page = pgBrowserView.getPageToGoTo(false);
        pgViewPositionInfo.setPage(page);
        RectF rectF = pgBrowserView.getPageBounds(page);
        if (rectF != null) {
            pgViewPositionInfo.setPageBounds(rectF);
        }
        PointF pointF = pgBrowserView.getDistanceXY(false);
        pgViewPositionInfo.setPageXDistance(pointF.x);
        pgViewPositionInfo.setPageYDistance(pointF.y);
        pgViewPositionInfo.setZoom(pgBrowserView.getZoom());
    }

    private void scrollViewToPositionPG() {
        this.setPresentationIndex(pgViewPositionInfo.getPage());
    }

    /**
     * The value applies only to the calling thread; the ThreadLocal is created on first use.
     */
    public static void setDrawingCache(boolean cache) {
        if (isDrawingScaleCache == null) {
            isDrawingScaleCache = new ThreadLocal<Boolean>();
        }
        isDrawingScaleCache.set(cache);
    }

    /**
     * Mirrors getPgViewContinueInfo: the phone page reader, the presentation reader or, off
     * phones, the edit view's slide is moved to the page, and only the phone reader uses the zoom.
     */
    private void setPgReadViewContinueInfo(int page, float zoom) {
        if (SystemConfig.PHONE) {
            if (SystemConfig.PG_PHONE_BROWSER_VIEW) {
                if (pgBrowserView != null) {
                    pgBrowserView.goToPage(page, 0, zoom);
                }
            } else {
                if (browserView != null) {
                    browserView.setPageIndex(page);
                }
            }
        } else {
            PUtilities.changeSlideNo(pview.getPresentation(), page);
        }
    }

    /**
     * Changes the slide only when the index differs from the current column, so an equal index
     * does not trigger a slide change.
     */
    private void setPresentationIndex(int columnIndex) {
        PresentationModel model = getPresentationView().getPresentation();
        int newCol = columnIndex;
        if (newCol != model.getColumn()) {
            PUtilities.changeSlideNo(model, newCol);
        }
    }

    /**
     * Hides the formula bar while a range is being picked and restores it afterwards.
     * sheetTabBarPadPro must exist, which is only the case on desk layouts.
     */
    private void setViewStatusInSSselectRange(boolean inSelectRange) {
        if (inSelectRange) {
            formulaToolbarContainer.setVisibility(View.GONE);
            getMainControl().setInSelectRange(true);
        } else {
            formulaToolbarContainer.setVisibility(View.VISIBLE);
            getMainControl().setInSelectRange(false);
        }
        sheetTabBarPadPro.updateAddButton();
    }

    /**
     * One outline entry: heading level from 1 to 9, the paragraph's text, its position among the
     * kept entries and its start offset in the document.
     */
    public class WPDocumentStructureParam {
        private int level;
        private String text;
        private int pos;
        private long startOffset;

        public WPDocumentStructureParam(int level, String text, int pos, long startOffset) {
            this.level = level;
            this.text = text;
            this.pos = pos;
            this.startOffset = startOffset;
        }

        public int getLevel() {
            return level;
        }

        public int getPos() {
            return pos;
        }

        public long getStartOffset() {
            return startOffset;
        }

        public String getText() {
            return text;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public void setStartOffset(long startOffset) {
            this.startOffset = startOffset;
        }

        public void setText(String text) {
            this.text = text;
        }
    }




    /**
     * Places a full-size FrameLayout over the document view in pane and makes a new
     * MultiTouchGestureHelper its touch listener. Any earlier proxy with the same id is removed
     * first, so each pane has one. The helper scales through AppTransformCallback and hands each
     * touch to dispatchEventCallback, which forwards it to appView and tells the helper whether to
     * ignore it.
     */
    private void setupScaleMotionProxy(FrameLayout pane, View appView) {
        if (pane == null) {
            return;
        }
        View view = pane.findViewById(R.id.a0000_scale_motion_helper_layout_id);
        if (view != null) {
            pane.removeView(view);
        }

        FrameLayout motionProxy = new FrameLayout(activity);
        motionProxy.setId(R.id.a0000_scale_motion_helper_layout_id);
        AppTransformCallback appTransformCallback = new AppTransformCallback() {
            @Override
            public ViewGroup getViewContainer() {
                return motionProxy;
            }

            @Override
            public View getAppView() {
                return appView;
            }

            // A word-processing document in fit-screen view never scales; otherwise the base rule
            // applies and no scaling happens while an object is being edited.
            @Override
            public boolean canScale() {
                if (applicationType == 1) {
                    EWord word = getEWord();
                    if (word != null && word.isFitScreenView()) {
                        return false;
                    }
                }
                return super.canScale();
            }
        };

        // Every touch reaches appView unless sign mode takes it for ink. A true result tells the
        // gesture helper the touch belongs to an object drag, a table handle or a fit-screen
        // document; false lets pinch and zoom handling go on.
        DispatchEventCallback dispatchEventCallback = new DispatchEventCallback() {
            @Override
            public boolean processEvent(MotionEvent event) {
                if (isSignView()) {
                    // Without split control all touches go to the ink overlay and none to the
                    // document.
                    if (is_split_control != 1) {
                        if (isfKit.getOverlay() != null) {
                            isfKit.getOverlay().dispatchTouchEvent(event);
                        }
                        return true;
                    } else{
                        // With split control on, only stylus and eraser touches draw ink; finger
                        // touches fall through to the document.
                        int toolType = event.getToolType(0);
                        if (toolType == MotionEvent.TOOL_TYPE_STYLUS
                                || toolType == MotionEvent.TOOL_TYPE_ERASER) {
                            isfKit.getOverlay().dispatchTouchEvent(event);
                            return true;
                        }
                    }
                }
                // The document receives the event before the checks below, so selection and drag
                // state are already updated when they are read.
                appView.dispatchTouchEvent(event);

                if(applicationType == 2){
                    ShapeTouchHandler pctl = pview.getNormalView().getSlideView().getMouseEvent();
                    if (pctl.isMoveObject())
                        return true;
                    // While the slide's touch handler reports one of these dragged indices, the
                    // gesture is left to the slide.
                    switch (pctl.getDraggedIndex()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 10:
                        case 100:
                            return true;
                        default:
                            break;
                    }
                }else if (applicationType == 1){
                    EWord eword = getEWord();
                    if (eword != null) {
                        if (eword.isFitScreenView()) {
                            return true;
                        }

                        // A moving shape, an object being handled in text, or a table in touch
                        // mode 1 or 2 keeps the gesture in the document.
                        ShapeTouchHandler shapeTouchHandler = (ShapeTouchHandler) eword.getMouseManager().getShapeMouse();
                        if (shapeTouchHandler.isMoveObject() || shapeTouchHandler.isProcessObjInText()) {
                            return true;
                        }

                        TableHandleController tableHandleController = (TableHandleController) eword.getFTState();
                        if (tableHandleController != null
                                && (tableHandleController.getTouchMode() == 1 || tableHandleController.getTouchMode() == 2)) {
                            return true;
                        }
                    }
                }
                // Falls back to the default callback, which returns false.
                return super.processEvent(event);
            }
        };

        // Each touch-down calls reset on the autosave handle, when one exists.
        MultiTouchGestureHelper.DispatchTouchDownCallBack dispatchTouchDownCallBack = new MultiTouchGestureHelper.DispatchTouchDownCallBack() {
            @Override
            public void onTouchDown() {
                if (mAutoSaveHandle != null) {
                    mAutoSaveHandle.reset();
                }
            }
        };
        multiTouchGestureHelper = new MultiTouchGestureHelper(activity, appTransformCallback, null, dispatchEventCallback, null, null, dispatchTouchDownCallBack);

        motionProxy.setOnTouchListener(multiTouchGestureHelper);
        // The -1 sizes are MATCH_PARENT, so the proxy covers the whole pane.
        pane.addView(motionProxy, -1, -1);
    }



    /**
     * Re-applies layout after a rotation; onConfigurationChanged posts it 10 ms later and action
     * 639 calls it directly. isfKit must exist here, because its session state is read without a
     * check.
     */
    public void ConfigurationChanged() {
        dialogHide();
        resizeView();

        CopyPasteDialog.closeCopyPasteInstance();
        int state = isfKit.getSessionState();
        // For OFD with a live ink session (state not 3 and not -1), sign mode is entered again
        // through action 451 and the previous session mode is restored on the re-added overlay.
        if (this.applicationType == 38
                && state != 3
                && state != -1) {
            isfKit.setSelectedIndex(getResources().getConfiguration().orientation);
            actionEvent(451, null);
            isfKit.setSessionMode(state);
            getOfdDocumentView().addIsfView(isfKit.getOverlay());
        }
        if (browserView != null && browserView.isShown()) {
            browserView.ConfigurationChanged();
        }

        // The phone page reader removed by onConfigurationChanged in read mode is rebuilt here at
        // the saved page and offsets.
        if (getAppType() == 2 && SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW
                && viewMode == 0 && pgBrowserView == null) {
            if (viewContainer == null) {
                return;
            }
            BrowserKit bk = getBrowserKit();
            ZoomModel zoomModel = new ZoomModel();
            pgBrowserView = new PGDocumentView(getContext(), this, zoomModel, bk);
            viewContainer.addView(pgBrowserView, new FrameLayout.LayoutParams(-1, -1));
            pgBrowserView.goToPage(pgViewPositionInfo.getPage(), pgViewPositionInfo.getPageXDistance(), pgViewPositionInfo.getPageYDistance());
            pgBrowserView.doConfigurationChangedInit();
        }

        // Word processing fits the page width again 200 ms later through message 10000003 and
        // resets the root view's layout flag.
        if (getAppType() == 1 && iControl != null) {
            mainHandler.sendEmptyMessageDelayed(10000003, 200);

            EWord word = (EWord) iControl.getView();
            RootView rootView = ContentTypeUtil.getManager().getIRoot(word.getDocument(), 10);
            if (rootView != null) {
                rootView.getAttributeSet().layoutFlag = 0;
            }
        } else if (getAppType() == 0) {
            // Refresh the ink overlay after the new layout has settled
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isfKit != null) {
                        isfKit.refresh2(true);
                    }
                }
            }, 200);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isfKit != null) {
                        isfKit.refreshView();
                    }
                }
            });
        }

        // Tells the application the configuration change is done.
        YozoApplication.getInstance().performActionFromApplication(638, null);

    }


    /**
     * Toggles full screen. Entering stops sheet editing, sets the window's full-screen flags and
     * gives the view the whole display height; leaving restores the flags and subtracts the bars
     * again, and for a presentation reader also ends the play state and resizes it. iControl must
     * be non-null because action 11 is sent to it in both cases.
     */
    public void FullScreen() {
        setFullScreen(!isFullScreen());
        if (isFullScreen()) {
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            iWidth = display.getWidth();
            iHeight = display.getHeight();
            if (applicationType == 0){
                stopEdit();
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            viewHeight = iHeight;
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            viewHeight = iHeight - toolbarHeight - getStatusBarHeight();
            if (browserView != null && browserView instanceof BrowserPgView) {
                pgPlay = false;
                browserView.resizeView();
            }
        }
        iControl.actionEvent(11, isFullScreen());
    }


    /**
     * Only OA mode keeps a return value; otherwise the path is ignored.
     */
    public void SetReturnValue(String path) {
        if (isOA()) {
            returnValue = path;
        }
    }


    public void ShowFunDialog() {
        dialogHide();
        YozoApplication.getInstance().performActionFromApplication(284, 0);
    }


    public void ShowPictureDialog() {
        dialogHide();
        YozoApplication.getInstance().performActionFromApplication(420, null);
    }


    public void ShowTableDialog() {
        dialogHide();
        YozoApplication.getInstance().performActionFromApplication(421, null);

    }


    /**
     * Keeps the list of recent writable paths in a properties file under the app's files
     * directory. Each character is written as two bytes, low byte first, and each entry ends with
     * '\n' stored as two bytes. Adding moves the path to the front; removing drops it. Returns
     * true only for a removal that found the path.
     */
    public boolean WriteFilePath(Context context, String filePath, boolean isAdd) {
        if (isOA()) {
            return false;
        }
        boolean result = false;
        File f = new File(filePath);
        // When adding, an empty path or a missing file is refused.
        if (isAdd && (filePath.length() == 0 || f.exists() == false)) {
            return false;
        }

        // Paths inside the internal storage path are never recorded.
        if (filePath.indexOf(StoragePaths.internalPath) == 0 || context.getFilesDir() == null) {
            return false;
        }

        if (filePath == null || filePath.length() == 0) {
            return false;
        }

        String propertiesPath = context.getFilesDir().getAbsolutePath() + "/properties.yozo";
        File propertiesFile = new File(propertiesPath);
        // The first addition writes a one-entry file directly. Example: "/a" becomes the bytes 2F
        // 00 61 00 0A 00.
        if (!propertiesFile.exists() && isAdd) {
            try {
                RandomAccessFile raf = new RandomAccessFile(propertiesFile, "rw");
                for (int i = 0; i < filePath.length(); i++) {
                    char c = filePath.charAt(i);
                    raf.writeByte(c);
                    raf.writeByte(c >>> 8);
                }
                raf.writeByte('\n');
                raf.writeByte(0);
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // getWriteFilePath drops entries whose files no longer exist, so every rewrite
                // also prunes them.
                Vector<String> vt = getWriteFilePath(context);
                for (int i = 0; i < vt.size(); i++) {
                    String filePathtmp = vt.get(i);
                    if (filePathtmp.equals(filePath)) {
                        vt.remove(i);
                        result = true;
                    }
                }
                if (isAdd) {
                    vt.insertElementAt(filePath, 0);
                }

                // The file is deleted before rewriting because a RandomAccessFile opened with "rw"
                // keeps old bytes past the new end.
                propertiesFile.delete();
                RandomAccessFile raf = new RandomAccessFile(propertiesFile, "rw");
                for (int i = 0; i < vt.size(); i++) {
                    String filePathtmp = vt.elementAt(i);
                    for (int j = 0; j < filePathtmp.length(); j++) {
                        char c = filePathtmp.charAt(j);
                        raf.writeByte(c);
                        raf.writeByte(c >>> 8);
                    }
                    raf.writeByte('\n');
                    raf.writeByte(0);
                    // At most 20 entries are written, indices 0 to 19, so the oldest ones drop
                    // off.
                    if (i >= 19) {
                        break;
                    }
                }
                raf.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (result && !isAdd) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Base callback returning false; the anonymous subclass in setupScaleMotionProxy falls back to
     * it.
     */
    private static class DispatchEventCallback implements MultiTouchGestureHelper.DispatchEventCallback {
        @Override
        public boolean processEvent(MotionEvent motionEvent) {
            return false;
        }
    }


    /**
     * Central command dispatcher. Cases that return are handled only here; cases that break, and
     * unknown ids, are also passed to iControl.actionEvent with the same id and object. Payload
     * types are fixed by the casts in each case, and any exception, including a wrong payload, is
     * logged through ErrorLog and never reaches the caller.
     */
    public void actionEvent(int actionID, Object obj) {
        try {
            switch (actionID) {
                case 6:
                    return;
                // Sets the presentation reader's zoom when it is shown, then the pane receives the
                // same zoom.
                case 13:
                    if (browserView != null && browserView.isShown()) {
                        browserView.setZoomValue((Float) obj);
                    }
                    break;
                case 17:
                    if (obj instanceof SlideCommand) {
                        pview.getPresentation().execute((SlideCommand) obj);
                    }
                    break;
                // Writes bitmaps of the active pane into the directory on a new background thread;
                // a path that is not a directory is ignored.
                case 18: {
                    final File dir = (File) obj;
                    if (dir.isDirectory()) {
                        new Thread() {
                            @Override
                            public void run() {
                                FileHelper.getAllBitMapToDir(MainApp.this.getActivePane(), dir, 0);
                            }
                        }.start();
                    }
                    break;
                }
                case 20:
                    if (obj != null) {
                        setSStoPdfType((Integer) obj);
                    }
                    break;
                // Actions 23, 24 and 25 start, update and stop a zoom animation. When the
                // presentation reader is shown it takes the value as a percent instead, so 1.5
                // becomes 150, and on 25 the rounded percent is also passed to setZoomValue.
                case 23:
                    if (browserView == null || !browserView.isShown()) {
                        multiTouchGestureHelper.startZoomAnimator();
                    }
                    return;
                case 24: {
                    float zoom = (Float) obj;
                    if (browserView != null && browserView.isShown()) {
                        browserView.setZoomValue(zoom * 100.0F);
                    } else {
                        multiTouchGestureHelper.updateZoomAnimator(zoom);
                    }
                    return;
                }
                case 25: {
                    float zoom = (Float) obj;
                    if (browserView != null && browserView.isShown()) {
                        float zoomPercent = zoom * 100.0F;
                        browserView.setZoomValue(zoomPercent);
                        setZoomValue(Math.round(zoomPercent));
                    } else {
                        multiTouchGestureHelper.stopZoomAnimator(zoom);
                    }
                    return;
                }
                // Adds a third value 1 to the two-int payload before passing it on, so {3, 4}
                // becomes {3, 4, 1}.
                case 38:
                    if (iControl != null) {
                        int[] o = (int[]) obj;
                        iControl.actionEvent(actionID, new int[]{o[0], o[1], 1});
                    }
                    return;
                // Sends action 38 with {8, 0, 7}; a float[] payload then sends action 58 with its
                // first value truncated to int and action 124 with its second. Example: {12.7,
                // 3.0} sends 12 and 3.0.
                case 39:
                    if (iControl != null) {
                        iControl.actionEvent(38, new int[]{8, 0, 7});
                        if (obj != null) {
                            actionEvent(58, (int) ((float[]) obj)[0]);
                            actionEvent(124, ((float[]) obj)[1]);
                        }
                    }
                    return;
                // Deactivates every selected shape; a null selection counts as zero objects.
                case 44:
                    if (shapeMediator != null) {
                        EditableObject[] selectedObjects = shapeMediator.getSelectedObjects();
                        int count = selectedObjects == null ? 0 : selectedObjects.length;
                        for (int index = 0; index < count; index++) {
                            ((ShapeObject) selectedObjects[index]).setActive(false);
                        }
                    }
                    return;
                case 65:
                    return;
                // Actions 83 to 109 format the selected shapes' fill, line, shadow and 3D effects
                // through shapeMediator, which must exist; the payload type each cast expects is
                // the contract for callers.
                case 83:
                    shapeMediator.setShapeFillAlpha((Integer) obj);
                    return;
                case 84:
                    shapeMediator.setShapeFillColor((Integer) obj);
                    return;
                case 85: {
                    int[] colorAndAlpha = (int[]) obj;
                    shapeMediator.setShapeFillColorAndAlpha(colorAndAlpha[0], colorAndAlpha[1]);
                    return;
                }
                case 87:
                    ShapeFlags.applyFormat(getActiveMediator(), obj);
                    return;
                case 91:
                    shapeMediator.setShapeHasLine((Boolean) obj);
                    return;
                case 92:
                    shapeMediator.setShapeLineColor((Integer) obj);
                    return;
                case 93:
                    shapeMediator.setShapeLineWidth((Float) obj);
                    return;
                case 94:
                    shapeMediator.setShapeLineDash((Integer) obj);
                    return;
                case 95:
                    ShadowEffects.toggleShadowCommand(shapeMediator);
                    return;
                case 96:
                    shapeMediator.method_shadowType(((Integer) obj).intValue());
                    return;
                // Maps the direction to offsets: 3 gives (-1, 0), 4 gives (1, 0), 1 gives (0, -1),
                // 2 gives (0, 1), and any other value (0, 0).
                case 97: {
                    // 1上 2下 3左 4右
                    int direction = (Integer) obj;
                    ShadowEffects.offsetShadowCommand(shapeMediator, direction == 3 ? -1 : direction == 4 ? 1 : 0,
                            direction == 1 ? -1 : direction == 2 ? 1 : 0);
                    return;
                }
                case 98:
                    ShadowEffects.softenShadow(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 99:
                    shapeMediator.method_shadowType(0);
                    return;
                case 100:
                    ThreeDEffects.applyEffect(shapeMediator, 20);
                    return;
                case 101:
                    ThreeDEffects.applyEffect(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 102:
                    ThreeDEffects.applySurfaceColor(shapeMediator, new com.android.a.a.g(((Integer) obj).intValue(), true), -1);
                    return;
                case 103:
                    ThreeDEffects.applyEffectWithValue(shapeMediator, 6, ((Float) obj).floatValue());
                    return;
                case 104:
                    ThreeDEffects.rotate3D(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 105:
                    ThreeDEffects.applyPerspective(shapeMediator, !((Boolean) obj).booleanValue());
                    return;
                case 106:
                    ThreeDEffects.applyTurn(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 107:
                    ThreeDEffects.setBevel(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 108:
                    ThreeDEffects.applyDepth(shapeMediator, (Integer) obj);
                    return;
                case 109:
                    ThreeDEffects.applyRoll(shapeMediator, ((Integer) obj).intValue());
                    return;
                // These ids mark that editing has started, which needAlertSave needs before it
                // reports changes, and are then passed on to the pane.
                case 136:
                case 150:
                case 269:
                case 346:
                case 347:
                case 348:
                case 351:
                case 352:
                case 463:
                case 550:
                case 658:
                    enterEdit = true;
                    break;
                case 149:
                case 334: // 选择第一个幻灯片
                    // Word processing handles this as pane action 148; presentations select slide
                    // 0 directly.
                    if (applicationType == 1) {
                        iControl.actionEvent(148, null);
                    } else if (applicationType == 2) {
                        ((PresentationView) iControl.getView()).getManager().setCurrentSlide(0, false);
                    }
                    return;
                // Saves to the current path. A null payload means skipReSaveTip false. Action 379
                // runs first. For files the link utility recognises, a missing broadcast type
                // becomes the after-saved type, and any other type forces skipReSaveTip to true.
                case 153: // 保存
                    if (obj == null) {
                        obj = false;
                    }
                    actionEvent(379, null);
                    if (WeLinkUtil.isWeLinkFile(getFilePath())) {
                        String brodCastType = WeLinkUtil.getInstance().getCurrentType();
                        if (brodCastType == null) {
                            brodCastType = "cn.wps.moffice.broadcast.AfterSaved";
                        }

                        saveWriteData(!"cn.wps.moffice.broadcast.AfterSaved".equals(brodCastType)
                                ? Boolean.TRUE : (Boolean) obj, getFilePath(), brodCastType);
                    } else {
                        saveWriteData((Boolean) obj, getFilePath(), null);
                    }
                    return;
                // Save-as needs an open document. The payload is either {Boolean skipReSaveTip,
                // path} or just the path, which means skipReSaveTip false.
                case 154:
                    if (activeBinder == null) {
                        return;
                    }
                    actionEvent(379, null);
                    if (obj instanceof Object[]) {
                        Object[] params = (Object[]) obj;
                        saveMsAs((Boolean) params[0], params[1].toString());
                    } else {
                        saveMsAs(false, obj.toString());
                    }
                    return;
                case 155: // 保存为pdf
                {
                    // Background image loading is turned off for the export and restored after it;
                    // only the three document types export, and the id is then passed on to the
                    // pane.
                    setNoThreadLoadImage(false);
                    File file = (File) obj;
                    switch (getAppType()) {
                        case 0:
                            FileHelper.saveXlsToPdf(getActivePane(), file, 0, null);
                            break;
                        case 1:
                            FileHelper.saveWordToPdf(getActivePane(), file, null);
                            break;
                        case 2:
                            FileHelper.savePptToPdf(getActivePane(), file, null);
                            break;
                        default:
                            break;
                    }
                    setNoThreadLoadImage(true);
                }
                break;
                case 245:
                    onToolBarClick(309, null);
                    return;
                case 258:
                    if (activeView instanceof PresentationView) {
                        FileHelper.savePGToImage((PresentationView) activeView, "png");
                    }
                    return;
                // A document without edits is handed to sendMail; an edited one is saved first
                // through action 153.
                case 275:
                    if (!FileHelper.isEdit(activeBinder)) {
                        sendMail();
                    } else {
                        actionEvent(153, null);
                    }
                    return;
                // Files the link utility recognises are not closed here: an after-closed broadcast
                // goes out and the application gets action 436. Everything else closes through
                // toolbar action 308.
                case 283:
                    dialogHide();
                    if (WeLinkUtil.isWeLinkFile(getFilePath())) {
                        Bundle closeBundle = WeLinkUtil.getCloseBundle(getFilePath());
                        WeLinkUtil.sendBroadCastToWeLink(getContext(), "cn.wps.moffice.broadcast.AfterClosed",
                                closeBundle);
                        YozoApplication.getInstance().performActionFromApplication(436, null);
                        return;
                    }
                    onToolBarClick(308, new Rect(0, 0, 0, 0));
                    return;
                case 327:
                    showGotoPageDialog();
                    return;
                // Actions 336, 337 and 338 set view modes 0, 1 and 2; edit mode also marks editing
                // as started. The desk tab bar refreshes its add button and the pane is told as
                // well.
                case 336:
                    viewMode = 0;
                    if (SystemConfig.DESK && sheetTabBarPadPro != null) {
                            sheetTabBarPadPro.updateAddButton();
                    }
                    break;
                case 337:
                    viewMode = 1;
                    enterEdit = true;
                    if (SystemConfig.DESK && sheetTabBarPadPro != null) {
                            sheetTabBarPadPro.updateAddButton();
                    }
                    break;
                case 338:
                    viewMode = 2;
                    break;
                case 377:
                    if (obj != null) {
                        ((EditableObject) obj).attachToView(true);
                    }
                    break;
                case 378:
                    if (obj != null) {
                        ((EditableObject) obj).attachToView(false);
                    }
                    break;
                case 384:
                    if (obj != null && shapeMediator != null) {
                        Object[] params = (Object[]) obj;
                        shapeMediator.okForMultObjects((EditableObject) params[0], (Boolean) params[1]);
                    }
                    break;
                case 394: // 传递高度值
                    toolbarHeight = Integer.parseInt(obj.toString());
                    // Recomputes the usable height from the new toolbar height.
                    viewHeight = iHeight - toolbarHeight - getStatusBarHeight();
                    break;
                case 397: {
                    // Sheet tab actions 397 to 407 flush sign-mode ink where needed before
                    // changing sheets, act on the active table's tab bar, and call
                    // updateUndo(true) after any change to the workbook so it counts as modified.
                    packSolidObject(false);
                    SheetView view = getActiveTable();
                    if (view != null) {
                        view.getSheetTabBar().setSelectSheet((String) obj);
                    }
                    break;
                }
                // Selects the sheet in whichever tab bar exists and flags the switch so the next
                // save writes even without other edits.
                case 398:
                    if (spreadsheetTabBar != null) {
                        spreadsheetTabBar.selectSheetByName((String) obj);
                    }
                    if (SystemConfig.PHONE && sheetTabBarPhone != null) {
                        sheetTabBarPhone.selectSheet((String) obj);
                        isSwitchSheet = true;
                    }
                    if (SystemConfig.DESK && sheetTabBarPadPro != null) {
                        sheetTabBarPadPro.setCurrentSheet((String) obj);
                        isSwitchSheet = true;
                    }
                    break;
                case 399: {
                    packSolidObject(false);
                    SheetView view3 = getActiveTable();
                    if (view3 != null) {
                        view3.getSheetTabBar().insertSheetBefore(null);
                        updateUndo(true);
                    }
                    break;
                }
                case 400: {
                    SheetView view2 = getActiveTable();
                    if (view2 != null) {
                        view2.getSheetTabBar().confirmDeleteSheets();
                        updateUndo(true);
                    }
                    break;
                }
                case 401: {
                    packSolidObject(false);
                    SheetView view4 = getActiveTable();
                    if (view4 != null) {
                        view4.getSheetTabBar().addSheet();
                        updateUndo(true);
                    }
                    break;
                }
                case 402: {
                    SheetView view7 = getActiveTable();
                    if (view7 != null && obj != null) {
                        view7.getSheetTabBar().setUnHideSheet((String) obj);
                        enterEdit = true;
                        updateUndo(true);
                    }

                    if (SystemConfig.DESK && sheetTabBarPadPro != null)
                        sheetTabBarPadPro.reloadSheets();

                    break;
                }
                case 403: {
                    packSolidObject(true);
                    SheetView view8 = getActiveTable();
                    if (view8 != null) {
                        view8.getSheetTabBar().pasteSheet();
                        updateUndo(true);
                    }
                    break;
                }
                case 404: {
                    SheetView view9 = getActiveTable();
                    if (view9 != null) {
                        // Finishes a rename: the named sheet is updated in each tab bar that
                        // exists, and the workbook counts as modified.
                        SheetTabBar sheetTabBar = view9.getSheetTabBar();
                        if (spreadsheetTabBar != null) {
                            spreadsheetTabBar.unhideSheet(sheetTabBar.resolveSheetName((String) obj));
                        }
                        if (sheetTabBarPhone != null) {
                            sheetTabBarPhone.finishRename(true, (String) obj);
                        }
                        if (SystemConfig.DESK && sheetTabBarPadPro != null) {
                            sheetTabBarPadPro.onSheetRenamed(true, (String) obj);
                        }
                        updateUndo(true);
                    }
                    break;
                }
                case 405: {
                    SheetView view5 = getActiveTable();
                    if (view5 != null) {
                        view5.getSheetTabBar().hideSelectedSheets();
                        enterEdit = true;
                        updateUndo(true);
                        if (SystemConfig.DESK && sheetTabBarPadPro != null)
                            sheetTabBarPadPro.reloadSheets();
                    }
                    break;
                }
                case 407: {
                    SheetView view6 = getActiveTable();
                    if (view6 != null) {
                        view6.getSheetTabBar().unhideAllSheets();
                    }
                    break;
                }
                case 409:
                    CopyPasteDialog.closeCopyPasteInstance();
                    break;
                // Leaves ink mode: ink is flushed into the document and the controller released
                // with false, while dispose uses true.
                case 410:
                    is_isf_stop = false;
                    packSolidObject(true);
                    isfKit.release(false);
                    break;
                case 411:
                    packSolidObject(false);
                    break;
                case 412:
                    return;
                case 417: {
                    // Moves both the edit view and the presentation reader to the same slide
                    // index.
                    int page = ((Integer) obj).intValue();
                    PresentationView pview = this.pview;
                    if (pview != null) {
                        PUtilities.changeSlideNo(pview.getPresentation(), page);
                    }
                    if (browserView != null) {
                        browserView.setPageIndex(page);
                    }
                    break;
                }
                case 419:
                    resizeView(((Integer) obj).intValue());
                    break;
                case 422:
                    setViewStatusInSSselectRange((Boolean) obj);
                    break;
                case 423:
                    // Cancels the current selection in whichever view is active; presentations
                    // also forget the commented page by resetting mPgcurrentPage to -1.
                    if (applicationType == 1) {
                        EWord eWord = getEWord();
                        if (eWord != null) {
                            WordTouchHandler mouseManager = eWord.getMouseManager();
                            if (mouseManager instanceof WPTouchController) {
                                ((WPTouchController) mouseManager).cancelSelection();
                            }
                        }
                    } else if (applicationType == 0) {
                        SheetView table = getActiveTable();
                        if (table != null) {
                            table.getEventProcessor().cancelSelection();
                        }
                    } else if (applicationType == 2) {
                        getPresentationView().getManager().cancelSelection();
                        mPgcurrentPage = -1;
                    }
                    break;
                case 433:
                    // 433 leaves full screen for edit mode; 434 enters full screen for read mode.
                    setFullScreen(false);
                    viewMode = 1;
                    enterEdit = true;
                    break;
                case 434:
                    setFullScreen(true);
                    viewMode = 0;
                    break;
                case 437:
                    processDialogShow();
                    break;
                case 438:
                    processDialogDismiss();
                    break;
                case 442: {
                    // Tool index 0 sets ink style key 4 and index 1 key 5; other indices change
                    // nothing.
                    int toolIndex = (Integer) obj;
                    if (toolIndex == 0) {
                        isfKit.setStyleKey(4);
                    } else if (toolIndex == 1) {
                        isfKit.setStyleKey(5);
                    }
                    return;
                }
                case 443:
                    return;
                case 444:
                    isfKit.setStrokeColor(((Integer) obj).intValue());
                    return;
                case 445:
                    isfKit.setStrokeWidth(((Integer) obj).intValue());
                    return;
                case 446:
                    isfKit.setSessionMode(1);
                    return;
                case 447:
                    return;
                // Enters sign mode: the ink controller is rebuilt and given the current objects of
                // the active sheet, the word shape list, the current slide's elements, or, for
                // OFD, an overlay added to the reader.
                case 451:
                    viewMode = 2;
                    is_isf_stop = false;
                    isfKit.rebuild();
                    if (applicationType == 0 && iControl instanceof SheetHost) {
                        isfKit.getSession().setItems(
                                ((emo.ss1.SheetView) ((SheetView) iControl.getView()).getActiveSheet()).getCurrentObjectList());
                    }
                    if (applicationType == 1 && iControl instanceof WordProcessor) {
                        isfKit.getSession().setItems(((WPShapeMediator) shapeMediator).getList());
                    }
                    if (applicationType == 2 && iControl instanceof PresentationView) {
                        setPGIsfList();
                    }
                    if (applicationType == 38) {
                        if (ofdDocumentView != null) {
                            ofdDocumentView.addIsfView(isfKit.getOverlay());
                            enterEdit = true;
                        }
                    }
                    return;
                // Sets split control, and drops the ink session's background when the session
                // already has content.
                case 452:
                    is_split_control = (Integer) obj;
                    if (isfKit.getSession().hasContent()) {
                        isfKit.getSession().setBackground((Bitmap) null);
                    }
                    return;
                case 453:
                    setSwitchPgView(true);
                    return;
                case 454:
                    setSwitchPgView(false);
                    return;
                case 456:
                    setTitleIndex((Integer) obj);

                case 462:
                    ((PresentationView) iControl).getManager().resetState();
                    return;
                case 459:
                    setStyleFontsize(((Integer) obj).intValue());
                    return;
                case 474:
                    // Actions 474 to 480 drive revisions. Action 479 only stores a status for
                    // createView and quitRevise.
                    reviseFlag = (Boolean) obj;
                    break;
                case 475: //接受所有修订
                    setReviseStatus(0);
                    return;
                case 476: //退出修订
                    quitRevise();
                    return;
                case 477: {
                    String userName = (String) obj;
                    AppSettings.resolveUserName(userName);
                    break;
                }
                case 479://接受或拒绝修订
                    reviseStatus = (Integer) obj;
                    break;
                case 480: //接受或拒绝当前修订
                    // With tracking on and revisions hidden this leaves revision mode; otherwise
                    // the given status is applied.
                    if (isTrackRevisions()) {
                        quitRevise();
                    } else {
                        setReviseStatus((Integer) obj);
                    }
                    return;
                case 483:
                    inkUpdateFlag = (Boolean) obj;
                    return;
                case 493: { //转到对应书签
                    long offset = (Long) obj;
                    WpGoto.setCurrentCaretForDocumentTree((EWord) ((WordProcessor) iControl).getView(), offset);
                }
                case 484:
                    MessageDialog.show((Context) obj, "w1_not_supported_operate", listener);
                    processDialogShow();
                    break;
                case 496:
                    // Horizontal means a payload of exactly 2.
                    isHorizontal = ((Integer) obj).intValue() == 2;
                    return;
                case 494:
                    return;
                // Needs an open document and a writable target, otherwise the app closes and the
                // application gets action 435. Revisions are accepted (status 0) and action 472
                // sent with 0 before saving without the re-save prompt.
                case 501: {
                    if (activeBinder == null) {
                        closeApp();
                        YozoApplication.getInstance().performActionFromApplication(435, null);
                        return;
                    }
                    String path = obj.toString();
                    if (!FileHelper.canWrite(new File(path))) {
                        closeApp();
                        YozoApplication.getInstance().performActionFromApplication(435, null);
                        return;
                    }
                    setReviseStatus(0);
                    actionEvent(472, 0);
                    saveMsAs(true, obj.toString());
                    return;
                }
                case 498:
                case 500:
                    return;
                case 504:
                    hideInk = (Boolean) obj;
                    if (hideInk) {
                        quitRevise();
                    }
                    return;
                // Same checks as action 501, but it saves without touching revisions.
                case 508: {
                    if (activeBinder == null) {
                        closeApp();
                        YozoApplication.getInstance().performActionFromApplication(435, null);
                        return;
                    }
                    String path1 = obj.toString();
                    if (!FileHelper.canWrite(new File(path1))) {
                        closeApp();
                        YozoApplication.getInstance().performActionFromApplication(435, null);
                        return;
                    }
                    saveMsAs(true, obj.toString());
                    return;
                }
                case 511: {
                    // A negative value means leave that dimension alone: {5, -1} changes only the
                    // width, and {-1, -1} changes nothing.
                    float[] size = (float[]) obj;
                    float width_value = size[0];
                    float height_value = size[1];
                    if (width_value >= 0 && height_value >= 0) {
                        shapeMediator.formatAutoShapeWidthAndHeight(width_value, height_value);
                    } else if (width_value >= 0) {
                        shapeMediator.formatAutoShapeWidth_Height(true, width_value);
                    } else if (height_value >= 0) {
                        shapeMediator.formatAutoShapeWidth_Height(false, height_value);
                    }
                    break;
                }
                case 517: {
                    float angle = (Float) obj;
                    // Rotation applies only when exactly one object is selected.
                    CellChange mediator = getActiveMediator();
                    EditableObject[] selectedObjects = mediator.getSelectedObjects();
                    if (selectedObjects != null && selectedObjects.length == 1) {
                        mediator.method_rotate(angle);
                    }
                    break;
                }
                case 518:
                    ShapeFlags.applyToObjects(getActiveMediator().getSelectedObjects(), (Integer) obj);
                    return;
                case 533:
                    if (spreadsheetTabBar != null) {
                        spreadsheetTabBar.onSheetsChanged(((Boolean) obj).booleanValue());
                    }
                    if (SystemConfig.PHONE && sheetTabBarPhone != null) {
                        sheetTabBarPhone.onSheetsChanged(((Boolean) obj).booleanValue());
                    }
                    if (SystemConfig.DESK && sheetTabBarPadPro != null) {
                        sheetTabBarPadPro.onRefresh(((Boolean) obj).booleanValue());
                    }
                    break;
                case 535:
                    // Flip codes: 535 sends 1 for true and 0 for false, 536 sends 2 for true and 3
                    // for false.
                    getActiveMediator().method_flip((Boolean) obj ? 1 : 0);
                    break;
                case 536:
                    getActiveMediator().method_flip((Boolean) obj ? 2 : 3);
                    break;
                case 543:
                    clearPgNoteViewFocus();
                    return;
                case 551:
                    formulaToolbarContainer.setVisibility(((Boolean) obj).booleanValue() ? View.VISIBLE : View.GONE);
                    break;
                // Opens text input. If a selected object can take text and its view is not
                // editing, editing begins (for a table the caret moves to the start of its cell)
                // and the method leaves without showing the keyboard. Otherwise the keyboard is
                // shown on the editor for the app type. Without a selection, sheets show or begin
                // cell input and word processing uses pane action 578.
                case 552: {
                    EditableObject[] selectedObjects = shapeMediator.getSelectedObjects();
                    STWord activeEditor;
                    if (selectedObjects != null && selectedObjects.length > 0) {
                        EditableObject selected = selectedObjects[0];
                        if (!ShapeUtils.canEditText(selected)) {
                            break;
                        }
                        ViewController view = getActiveMediator().getView();
                        if (!view.isEditing()) {
                            view.beginEdit();
                            if (selected.isTableLayout()) {
                                // 光标移到所在单元格的起始位置
                                STWord editor = PUtilities.getActiveEditor();
                                long startOffset = TableUtils.getCellElement(editor.getSelectionStart(),
                                        editor.getDocument()).getStartOffset();
                                editor.getCaret().setPosition(startOffset, false);
                            }
                            break;
                        }
                        if (applicationType == 0 || applicationType == 1) {
                            activeEditor = WPControlUtil.getActiveEditor();
                        } else if (applicationType == 2) {
                            activeEditor = PUtilities.getActiveEditor();
                        } else {
                            break;
                        }
                    } else {
                        if (applicationType == 0) {
                            SheetView table = getActiveTable();
                            if (table.isCellEditing()) {
                                table.showCellInput();
                            } else {
                                table.beginCellEdit(table.getActiveRow(), table.getActiveColumn(), true, false, true);
                            }
                            break;
                        }
                        if (applicationType == 1) {
                            iControl.actionEvent(578, null);
                            break;
                        }
                        if (applicationType != 2) {
                            break;
                        }
                        activeEditor = PUtilities.getActiveEditor();
                    }
                    activeEditor.showSoftInput();
                    break;
                }
                case 565:
                    if (obj != null) {
                        showSheetTabBar((Boolean) obj);
                    }
                    break;
                case 566:
                    hideSheetTabBar();
                    break;
                // Applies only to sheet mediators. False commits the chosen range with type 1 when
                // rows are checked and 2 otherwise; true begins with type 1 and an empty range.
                // The chooser bar is then shown or hidden to match.
                case 567:
                    if (obj != null && shapeMediator.getView().getAppType() == 0) {
                        if (!(Boolean) obj) {
                            int type = choiceDataSource.isRowChecked() ? 1 : 2;
                            String dataSource = choiceDataSource.getSourceText();
                            shapeMediator.editChartDataSource((Boolean) obj, type, dataSource);
                        } else {
                            shapeMediator.editChartDataSource((Boolean) obj, 1, "");
                        }
                        showChartDataChoiceView((Boolean) obj);
                    }
                    break;
                // Passes the range to the table and shows it with a leading "=", so "A1:B3"
                // becomes "=A1:B3" and "=A1:B3" stays as it is.
                case 568:
                    if (obj != null) {
                        String currentSelectRange = (String) obj;
                        getActiveTable().setCurrentSelectRange(currentSelectRange);
                        if (!currentSelectRange.startsWith("=")) {
                            choiceDataSource.setSourceText("=" + currentSelectRange);
                        } else {
                            choiceDataSource.setSourceText(currentSelectRange);
                        }
                    }
                    break;
                // Ends a pending chart data source edit without a new range.
                case 569:
                    if (getActiveTable() != null && getActiveTable().isUpdatePending()) {
                        shapeMediator.editChartDataSource(false, -1, null);
                        showChartDataChoiceView(false);
                    }
                    break;
                case 577: {
                    SheetView table = getActiveTable();
                    ViewController view = shapeMediator.getView();
                    if (table != null) {
                        table.stopEditing();
                    }
                    if (view != null) {
                        view.isEditing();
                    }
                    return;
                }
                case 581:
                    // Toggles picture clipping when the editor settings allow it, then notifies
                    // listeners of the selected objects.
                    if (EditorConfig.SETTINGS.canClipPicture()) {
                        ViewController view = shapeMediator.getView();
                        view.setPictureClip(!view.isPictureClip());
                        shapeMediator.fireChangeEvent(shapeMediator.getSelectedObjectsAndComment(2), -1);
                    }
                    break;
                // Clears or restores the fill of every current object in the sheet. Before
                // restoring a fill, each object is detached from the view and the application gets
                // action 439 with {-1, -1}.
                case 586: {
                    EditableObject[] current = ((ObjectEditView) ((SheetView) getActivePane()).getMediator().getView())
                            .getCurrentObjects();
                    boolean isClearFill = (Boolean) obj;
                    for (EditableObject temp : current) {
                        if (!isClearFill) {
                            temp.attachToView(false);
                            YozoApplication.getInstance().performActionFromApplication(439, new Object[]{-1, -1});
                        }
                        temp.setNoFill(isClearFill);
                    }
                    break;
                }
                case 591:
                    gotoPage((Integer) obj);
                    break;
                case 592:
                    skipPage((Boolean) obj);
                    return;
                case 593: { //保存可见部分为图片
                    String path4 = obj != null ? (String) obj : null;
                    // Saves images on an AsyncTask: the given file path, or the selected pictures
                    // when the path is null.
                    new SaveObjectAsImageTask(path4).execute();
                    break;
                }
                case 617: {
                	CellChange mediator = getActiveMediator();
                	ShapeFlags.setFlagsOn(mediator, mediator.getSelectedObjects(), ((Integer)obj).intValue());
                	break;
                }
                case 618: {
                	CellChange mediator1 = getActiveMediator();
                	ShapeFlags.setFlagsOff(mediator1, mediator1.getSelectedObjects(), ((Integer)obj).intValue());
                	break;
                }
                // Fires a state change for the presentation's current objects with code 147.
                case 619:
                    pview.getManager().getEventSource().fireStateChangeEvent(
                            ShapeSelectionEvent.obtain(shapeMediator.getView(),
                                    pview.getManager().getEventSource().getCurrentObjects(),
                                    false, 147));
                    break;
                case 627: {
                    Object[] params = (Object[]) obj;
                    setPgReadViewContinueInfo((Integer) params[0], (Float) params[1]);
                    break;
                }
                case 630: //update Ink
                    if (isfKit != null) {
                        isfKit.invalidateOverlay();
                    }
                    break;
                case 639:
                    this.ConfigurationChanged();
                    break;
                case 655:
                    if (shapeMediator != null && shapeMediator.getView() != null
                            && shapeMediator.getView() instanceof ObjectEditView) {
                        ((ObjectEditView) shapeMediator.getView()).requestFocus();
                    }
                    break;
                case 666: {
                    // Shows the comment at the current selection, or opens the comment dialog for
                    // it (the touch controller's showCommentAt).
                    long selectionStart = getEWord().getSelectionStart();
                    long selectionEnd = getEWord().getSelectionEnd();
                    WordTouchHandler mouseManager = getEWord().getMouseManager();
                    if (mouseManager instanceof WPTouchController) {
                        ((WPTouchController) mouseManager).setSelection(selectionStart, selectionEnd, true);
                    }
                    break;
                }
                case 677:
                    if (applicationType == 2 && pgBrowserView != null) {
                        pgBrowserView.goToPage(0, 0.0F, 0.0F);
                        return;
                    }
                    break;
                case 684:
                    clearHighLight();
                    return;
                default:
                    break;
            }
            // 其余事件交给当前主View处理
            if (iControl != null) {
                iControl.actionEvent(actionID, obj);
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }


    @Override
    public void actionPerformed(com.android.a.a.b.a event) {
    }


    /**
     * Undoes one step with view events paused when beforeSaveForReadView had set isundo, and marks
     * isundoing; otherwise it closes the save and progress dialogs. isundo is cleared in both
     * cases.
     */
    public void afterSaveForReadView() {
        if (isundo) {
            EWord view = (EWord) getInstance().getApplicationPane().getView();
            view.stopViewEvent();
            view.getUndoManager().undo();
            view.startViewEvent();
            isundoing = true;
        } else {
            ProgressDialogUtil.Instance().dissmissSaveNewDialog();
            ProgressDialogUtil.Instance().dismissDlg();
        }
        isundo = false;
    }


    /**
     * Posts the build to the UI queue, so the cache does not exist yet when this returns.
     */
    @Override
    public void buildDrawingCache() {
        post(() -> buildDrawingCacheDefault());
    }


    public void callBack(int type, Object arg1, Object arg2) {
        if (openCallback != null) {
            openCallback.callBack(type, arg1, arg2);
        }
    }


    /**
     * Presentations switch to the edit view through action 453; other types leave full screen
     * through action 433.
     */
    public void changToEditMode() {
        viewMode = 1;
        enterEdit = true;
        if (applicationType == 2) {
            this.actionEvent(453, null);
        } else {
            this.actionEvent(433, null);
        }
    }


    /**
     * Switches the view first (454 for presentations, 433 otherwise) and then enters sign mode
     * through action 451.
     */
    public void changToSignMode() {
        viewMode = 2;
        if (applicationType == 2) {
            this.actionEvent(454, null);// change to sign mode
        } else {
            this.actionEvent(433, null);// change to sign mode
        }
        this.actionEvent(451, null);
    }


    public void changePageInfo(float[] info) {

    }


    public void changeToReadOnlyMode() {
        viewMode = 0;
        if (applicationType == 2) {
            this.actionEvent(454, null);
        } else {
            this.actionEvent(336, null);
        }
    }


    /**
     * Maps only the six main format codes; updateStatus covers more codes, such as 24, 32, 7, 8
     * and 38, so the two can give different types for the same msFileType.
     */
    public void checkAppType() {
        if (msFileType == 5 || msFileType == 27) {
            applicationType = 0;
        } else if (msFileType == 4 || msFileType == 28) {
            applicationType = 1;
        } else if (msFileType == 6 || msFileType == 29) {
            applicationType = 2;
        } else {
            applicationType = -1;
        }
    }


    public void clearPgNoteViewFocus() {
        pview.getNormalView().clearNoteViewFocus();
    }


    /**
     * Order: open flags cleared, temporary files removed, application told with action 308, link
     * utility released, then dispose; any exception is printed.
     */
    void closeApp() {
        try {
            isOpen = false;
            isFullOpen = false;
            deleteTempFile();
            YozoApplication.getInstance().performActionFromApplication(308, null);
            WeLinkUtil.getInstance().release();
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the view for msFileType: codes 5, 27 and 24 make a sheet host, 4, 28, 32 and 7 a word
     * processor, 6 and 29 a presentation, 8 an HTML reader and 38 only an ink controller.
     * updateStatus runs first so applicationType matches. Each branch adds its view, a gesture
     * proxy and an InkController, and afterwards the zoom is read and resizeView measures again.
     */
    public void createView(ApplicationPane iControl) {
        updateStatus();
        Display defaultDisplay = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
        iWidth = defaultDisplay.getWidth();
        iHeight = defaultDisplay.getHeight();
        viewHeight = iHeight - toolbarHeight - getStatusBarHeight();
        int msFileType = this.msFileType;
        if (msFileType == 5 || msFileType == 27 || msFileType == 24) {
            mainControl.initFormularBar(activity);
            this.iControl = new SheetHost(activity, activeBinder, null, 0);
            SheetView sheetView = (SheetView) this.iControl.getView();
            shapeMediator = sheetView.getMediator();
            viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
            // The sheet frame is inflated only once and reused.
            if (ssViewFrame == null) {
                ssViewFrame = (RelativeLayout) View.inflate(getContext(), R.layout.yozo_office_ss_frame, null);
            }
            viewContainer.addView(ssViewFrame);
            FrameLayout tableContainer = (FrameLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_table_container);
            tableContainer.addView(sheetView);
            // The gesture proxy covers the table container, not the whole frame, so the formula
            // bar and tab bar keep their own touches.
            setupScaleMotionProxy(tableContainer, sheetView);
            formulaToolbarContainer = (RelativeLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_formula_toolbar_container);
            FormulaBarViewInteractive formulaBarViewInteractive = getInstance().getMainControl().getFormulaBar()
                    .getFormulaBarViewInteractive();
            formulaToolbarContainer.addView(formulaBarViewInteractive.getView());
            formulaBarViewInteractive.hide();
            formulaBarViewInteractive.initFormulaBarSize();
            // Phones and mini pads place the input status view in the formula toolbar container as
            // well.
            if (SystemConfig.PHONE || SystemConfig.MINI_PAD) {
                StatusBarBase inputView = ((InputStateController) getInstance().getMainControl().getSsMainControl()).inputView;
                formulaToolbarContainer.addView(inputView);
            }
            FormulaBarView messagePanel = getInstance().getMainControl().getFormulaBar().getMessagePanel();
            ssViewFrame.addView(messagePanel);
            messagePanel.setVisible(false);
            isfKit = new InkController(tableContainer, 0);
            FunctionListPane funcListPane = getInstance().getMainControl().getFormulaBar().getFuncListPane();
            ssViewFrame.addView(funcListPane.getView());
            funcListPane.hideFunctions();
            activeView = sheetView;
            rl_sheet_bar = (RelativeLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_sheet_toolbar_container);
            view_sheet_shadow = ssViewFrame.findViewById(R.id.view_sheet_shadow);
            // Phones get a hidden phone tab bar, desk layouts the desk tab bar, and other devices
            // the third tab bar.
            if (SystemConfig.PHONE) {
                sheetTabBarPhone = new SheetTabBarPhone(activity, this);
                rl_sheet_bar.addView(sheetTabBarPhone.getRootView());
                rl_sheet_bar.setVisibility(View.GONE);
            } else if (SystemConfig.DESK) {
                sheetTabBarPadPro = new SheetTabBar2(activity, this);
                rl_sheet_bar.addView(sheetTabBarPadPro.getView());
            } else {
                spreadsheetTabBar = new SheetTabBar3(rl_sheet_bar, activity, this);
                rl_sheet_bar.addView(spreadsheetTabBar.getTabBarView());
            }
            rl_frame_bottom = (LinearLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_bottom);
            rl_chart_datasource_bar = (RelativeLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_chart_datasource_toolbar_container);
            if (SystemConfig.PHONE || SystemConfig.DESK) {
                choiceDataSource = new ChartDataSourceChooser(activity, this);
                rl_chart_datasource_bar.addView(choiceDataSource.getView());
                rl_chart_datasource_bar.setVisibility(View.GONE);
            }
            rl_frame_bottom.setVisibility(SystemConfig.DESK ? View.VISIBLE : View.GONE);
        } else if (msFileType == 4 || msFileType == 28 || msFileType == 32 || msFileType == 7) {
            // Uses the first record only; a WordProcessor passed in by the reader callback is
            // reused instead of creating a new one.
            Vector<DoorsRecord> books = activeBinder.getRecords();
            if (books != null && books.size() > 0) {
                DoorsRecord book = books.get(0);
                if (iControl == null) {
                    this.iControl = wordProcessor = new WordProcessor(this, book);
                } else {
                    this.iControl = iControl;
                    wordProcessor = (WordProcessor) iControl;
                }
                EWord view = (EWord) ((WordProcessor) this.iControl).getView();
                // -2 means no status was given. Status 0 or 2 is applied, any other leaves
                // revision mode; without a status reviseFlag accepts revisions, and otherwise a
                // document that has revisions shows them in view mode 0 when tracking is on and 1
                // when it is off.
                int reviseStatus = this.reviseStatus;
                if (reviseStatus != -2) {
                    if (reviseStatus == 0 || reviseStatus == 2) {
                        setReviseStatus(reviseStatus);
                    } else {
                        quitRevise();
                    }
                } else if (reviseFlag) {
                    setReviseStatus(0);
                } else {
                    Document2 document = view.getDocument();
                    RevisionRangeFinder trackerFind = ((TrackHandler) document.getHandler(22)).getTrackerFind();
                    if (trackerFind != null && (trackerFind.hasInsertDeleteRevision(view) || trackerFind.hasAttributeRevision(view))) {
                        if (document.isTrackRevisions()) {
                            document.setRevisionViewMode(0);
                        } else {
                            document.setRevisionViewMode(1);
                        }
                    }
                }
                // Action 76 returns page metrics as floats; indices 0, 4 and 5 feed the page width
                // computed below.
                float[] pageInfo = (float[]) this.iControl.getActionValue(76);
                getFilePath();
                float pageLeft = (float) (pageInfo[0] * MeasureUtil.pixelRatio);
                ((TrackHandler) view.getDocument().getHandler(22)).getTrackerFind().reset();
                float pageWidth = pageLeft + ViewUtil.wordWidth(view.getDocument(), null, pageLeft,
                        (float) (pageInfo[4] * MeasureUtil.pixelRatio),
                        (float) (pageInfo[5] * MeasureUtil.pixelRatio), view);
                float scrollBarSize = getResources().getDimension(R.dimen.yozo_ui_desk_scroll_bar_size_pad_pro);
                float rulerWidth = getResources().getDimension(R.dimen.ver_ruler_bar_width);
                boolean rulerVisible = (Boolean) getActionValue(661);
                // 按页宽适配的缩放比例
                float fitZoom = (iWidth - (SystemConfig.DESK && !SystemConfig.MINI_PAD
                        ? scrollBarSize + (rulerVisible ? rulerWidth : 0.0F) : 0.0F)) * 100 / pageWidth;
                // The blank template document opens at 300% instead of fitting the width.
                float zoom = applicationType == 1 && isNewFile && openFilePath.equals("template/word/dot_null.dot")
                        ? 300.0F : fitZoom;
                ContentTypeUtil.getManager().setZoomData(view, Math.floor(zoom) + "%");
                viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
                activeView = wordProcessor.getView();
                shapeMediator = (CellChange) wordProcessor.getEWord().getMediator();
                wordProcessor.updateRulerStatus();
                // Horizontal documents post message 10000001, which the handler ignores, and are
                // not added to the container here.
                if (isHorizontal) {
                    mainHandler.sendEmptyMessageDelayed(10000001, 1000L);
                } else {
                    viewContainer.addView(wordProcessor.getView(), new FrameLayout.LayoutParams(-1, -1));
                    setupScaleMotionProxy(viewContainer, view);
                    isfKit = new InkController(viewContainer, 1);
                }
                STAttrStyleManager attributeStyleManager = view.getDocument().getAttributeStyleManager();
                wordProcessor.doLayout(iWidth, viewHeight);
                pageMargin = view.getDocument().getAttributeStyleManager()
                        .getSectionMargin(view.getDocument().getSection(0L));
                // The blank template also scrolls past the right and top margins at the current
                // zoom.
                if (applicationType == 1 && isNewFile && openFilePath.equals("template/word/dot_null.dot")) {
                    view.scrollTo((int) (attributeStyleManager.getRightMargin(pageMargin) * view.getZoom()),
                            (int) (attributeStyleManager.getAboveMargin(pageMargin) * view.getZoom()));
                }
                // The outline is read one second later, after the first layout.
                loadWpStructureText();
                if (mListenerFileOpen != null) {
                    mListenerFileOpen.onWpOpenEnd(view);
                }
            }
        } else if (msFileType == 6 || msFileType == 29) {
            // The presentation view is the pane and the active view; its slide view becomes the
            // mediator's view and the gesture proxy covers only the slide container.
            Vector<DoorsRecord> books = activeBinder.getRecords();
            if (books != null && books.size() > 0) {
                DoorsRecord book = books.get(0);
                pview = new PresentationView(book);
                this.iControl = pview;
                activeView = pview;
                shapeMediator = (CellChange) pview.getMediator();
                PresentationModel model = pview.getManager().getModel();
                SlideView slideView = (SlideView) shapeMediator.getView();
                viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
                float viewScale = (float) pview.getPresentation().getViewScale();
                // 缩放比例限制在 30%~400%
                float scale = Math.max(0.3F, Math.min(4.0F, viewScale));
                slideView.setViewScale(scale);
                // Example: a stored scale of 5.0 is clamped to 4.0; 400 and 500 differ, so the
                // scale is marked as not matched. A scale of 0.755 gives a zoom percent of 75.
                model.setScaleMatched(Math.round(scale * 100.0F) == Math.round(viewScale * 100.0F));
                model.setZoomPercent((int) (scale * 1000.0F / 10.0F));
                viewContainer.addView(pview, new FrameLayout.LayoutParams(-1, -1, 0));
                FrameLayout slideContainer = (FrameLayout) pview.findViewById(R.id.a0000_view_id_pg_slide_container);
                setupScaleMotionProxy(slideContainer, pview.getNormalView().getSlideView());
                isfKit = new InkController(slideContainer, 2);
            }
        } else if (msFileType == 8) {
            viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
            htmlReadView = new WebDocumentView(activity, getFilePath(), openCallback);
            viewContainer.addView(htmlReadView);
            Toast.makeText(activity, R.string.yozo_ui_html_open_message, Toast.LENGTH_SHORT).show();
            activeView = htmlReadView;
            // The HTML reader is told to open after it is attached and a short toast is shown.
            htmlReadView.openDocument();
        } else if (msFileType == 38) {
            // OFD gets only the ink controller here; createOfdView builds the reader, and outside
            // sign mode the session starts in mode 3.
            viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
            isfKit = new InkController(viewContainer, 38);
            if (!isSignView()) {
                isfKit.setSessionMode(3);
            }
        }
        // Example: a pane zoom of 150 gives a starting gesture scale of 1.5.
        Object zoomValue = getActionValue(13);
        if (zoomValue != null) {
            initZoomValue = ((Integer) zoomValue).intValue() / 100.0F;
        }
        // Zeroing the width makes resizeView measure the display again and send the size to the
        // pane.
        iWidth = 0;
        resizeView();
        FileHelper.resetFlag(activeBinder);
        SystemConfig.CheckVersion(activity);
    }


    /**
     * Reports whether the first selected object is in edit mode; false without a mediator or
     * selection.
     */
    public boolean currentObjectIsEditing() {
        CellChange activeMediator = getActiveMediator();
        if (activeMediator != null) {
            EditableObject[] selectedObjects = activeMediator.getSelectedObjects();
            if (selectedObjects != null && selectedObjects.length > 0) {
                return selectedObjects[0].isEditing();
            }
        }
        return false;
    }


    /**
     * Short paths (under five characters) and paths inside the office temp directory are cleaned
     * up at once; any other document starts the cleanup service.
     */
    public void deleteTempFile() {
        if (getFilePath().length() < 5 || getFilePath().startsWith(StoragePaths.officeTempDir)) {
            DeleteTempFile.DeleteTempFile();
        } else {
            this.getContext().startService(new Intent(this.getContext(), DeleteTempFile.class));
        }
    }


    public void dialogHide() {

    }


    /**
     * Swallows the menu key except while a sheet cell is edited, while a selected object is being
     * edited, or in word processing with no selection; all other keys pass through.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (applicationType == 0) {
                SheetView activeTable = getActiveTable();
                if (activeTable != null && activeTable.isEditing()) {
                    return super.dispatchKeyEvent(event);
                }
            }
            if (shapeMediator != null) {
                EditableObject[] selectedObjects = shapeMediator.getSelectedObjects();
                if (selectedObjects != null && selectedObjects.length > 0) {
                    if (selectedObjects[0].isEditing()) {
                        return super.dispatchKeyEvent(event);
                    }
                    return true;
                }
            }
            if (applicationType == 1) {
                return super.dispatchKeyEvent(event);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static final int APPLICATION_UNKNOWN = -1;



    /**
     * Tears everything down. Nested finally blocks make every stage run even if an earlier one
     * throws: views and readers, the pane and its views, graphics caches, the binder, registry and
     * clipboard, and then the static helpers. Afterwards instance, activity and mainControl are
     * null, so no method that needs them may be called on this object again.
     */
    public void dispose() {
        //删除缓存
        try {
            // Action 485 has no case in actionEvent, so it goes straight to the pane before
            // anything is released.
            actionEvent(485, null);

            if (isfKit != null) {
                // Ink is flushed into the document before the controller is released for good with
                // true.
                packSolidObject(true);
                isfKit.release(true);
                isfKit = null;
            }

            if (browserView != null) {
                browserView.dispose();
            }

            if (htmlReadView != null) {
                htmlReadView.release();
                htmlReadView = null;
            }

            if (pgBrowserView != null) {
                pgBrowserView.dispose();
                pgBrowserView = null;
            }

            if (ofdDocumentView != null) {
                ofdDocumentView.dispose();
                ofdDocumentView = null;
            }

            if (mFileReaderHandler != null) {
                mFileReaderHandler.dispose();
                mFileReaderHandler = null;
            }

            ImageLoader.getInstance().clearCache();
            applicationType = APPLICATION_UNKNOWN;
            activeView = null;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                if (iControl != null) {
                    if (iControl.getView() != null) {
                        // The container lookup returns this view, so every child view is removed
                        // along with the pane's own view.
                        FrameLayout cLayout = (FrameLayout) findViewById(R.id.a0000_main_view_container);
                        cLayout.removeView(iControl.getView());
                        //避免内存泄露
                        cLayout.removeAllViews();
                    }
                    iControl.dispose();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                AndroidGraphics2D.disposeInstance();
                ShapePaints.clearCache();
                iControl = null;

                deleteTempFile();

                try {
                    // The binder is closed in the registry first and released afterwards, even
                    // when closing throws.
                    DocumentRegistry.closeBinder(activeBinder);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (activeBinder != null) {
                        activeBinder.release();
                        activeBinder = null;
                    }

                    try {
                        DocumentRegistry.clearAll();
                        ClipBoard.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        activeBinder = null;
                        System.gc();
                    }
                }
            }
        }

        WordProcessor.disposeStaticObject();
        AttributeUtils.disposeStyleManagers();

        shapeMediator = null;
        instance = null;
        fileRelevance = false;
        closed = true;

        //解决activity泄露
        Toast toast = toastRef != null ? toastRef.get() : null;
        if (toast != null) {
            toast.cancel();
        }
        toastRef = null;


        instance = null;


        activity = null;


        mainControl = null;
        openCallback = null;

        //关闭MainTool中的dialog
        MainTool.dispose();

        //Copy、Paste面板关闭
        CopyPasteDialog.dispose();
        //释放ObjectPopup
        ObjectPopup.release();

        //删除图片缓存
        File cacheDir = new File(StoragePaths.pictureTempDir);
        if (cacheDir.exists()) {
            DeleteTempFile.deleteAllFile(cacheDir);
        }
    }


    /**
     * Asks the running slide show's projector to stop; nothing happens when no show or projector
     * exists.
     */
    public void endShow() {
        if (PresentationView.slideShow != null && PresentationView.slideShow.getProjector() != null) {
            PresentationView.slideShow.getProjector().requestStop();
        }
    }




    /**
     * Ends a show started by startShow: the show view is removed, the saved children are added
     * back in their original order, and the application and callback are told. 100 ms later both
     * views resize and a phone reader that missed its initialisation finishes it.
     */
    public void endShow(View view) {
        FrameLayout fLayout = (FrameLayout) findViewById(R.id.a0000_main_view_container);
        if (view != null) {
            fLayout.removeView(view);
        }

        for (int i = 0; i < mChildren_PgPlay.size(); i++) {

            fLayout.addView(mChildren_PgPlay.get(i));
        }
        /* 清除 */
        mChildren_PgPlay.clear();
        pgPlay = false;
        fullScreen = false;
        YozoApplication.getInstance().performActionFromApplication(418, 0);
        if (null != openCallback) {
            openCallback.onPGEndPlaying();
            openCallback.callBack(526, 0, 0);
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (browserView != null) {
                    browserView.resizeView();
                }
                resizeView();

                if (pgBrowserView != null && !pgBrowserView.isInitialized()) {
                    pgBrowserView.doConfigurationChangedInit();
                }
            }
        }, 100);

    }


    /**
     * The id is ignored; the shared sheetEvent runnable runs 100 ms later.
     */
    public void fireEventSheetView(int id) {
        postDelayed(sheetEvent, 100);
    }


    /**
     * Answers a value request by action id; ids not handled here are passed on
     * to the active pane, and some of its answers are converted for the caller.
     */
    public Object getActionValue(int id, Object... paramers) {
        // Ink answers come first because they do not need a pane; every later branch requires
        // iControl and returns null without one.
        try {
            switch (id) {
                case 442:
                    return isfKit.getPenType();

                case 448:
                    return isfKit.getSessionState();

                case 486:
                    return viewMode;

                case 444:
                    return isfKit.getStrokeColor();

                case 445:
                    return isfKit.getStrokeWidth();
            }

            if (iControl != null) {
                switch (id) {
                    // Each shape attribute case calls getAutoShapeManager before reading the
                    // static ShapeAttributes.manager; new cases should keep that order.
                    case 83:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getFillAlpha();

                    // choice: the int fill colour with 0xFFFFFF for no fill, as ShapeColorCtl casts and tests id 84
                    case 84:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getFillColorValue();

                    case 86:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getFillTexture();

                    // The gradient colours and factors are also cached so id 613 can describe the
                    // same gradient later.
                    case 87: {
                        getMainControl().getAutoShapeManager();
                        Object gradient[] = ((SelectionAttrs) ShapeAttributes.manager).getGradientInfo();
                        gradientColorArray = (com.android.a.a.g[]) gradient[1];
                        gradientFactorArray = (float[]) gradient[2];
                        return gradient;
                    }
                    case 187: {
                        getMainControl().getAutoShapeManager();
                        SelectionAttrs atributeManager = (SelectionAttrs) ShapeAttributes.manager;
                        // True unless the selection is in the mode reported by isEditing3 or has a
                        // special layout.
                        return !(atributeManager.isEditing3()
                                || atributeManager.hasSpecialLayout());
                    }
                    case 188: {
                        getMainControl().getAutoShapeManager();
                        SelectionAttrs actionManager = (SelectionAttrs) ShapeAttributes.manager;
                        return !(actionManager.canApplyStyle() && (!actionManager.isOnlyType(0) || actionManager
                                .isMoving())
                                || actionManager.hasSpecialLayout());
                    }
                    // Sheet count of the active table, or 0 when no table is active.
                    case 488: {
                        SheetView table = getActiveTable();
                        if (table != null) {
                            return table.getModel().getSheetCount();
                        }
                        return 0;
                    }
                    case 489: {
                        SheetView table = getActiveTable();
                        if (table != null) {
                            return table.getModel()
                                    .getAllVisibleSheetName().length;
                        }
                        return 0;
                    }
                    // True only when a link is selected and is not being moved.
                    case 537:
                        getMainControl().getAutoShapeManager();
                        if (!((SelectionAttrs) ShapeAttributes.manager).isLinkSelected()) {
                            return false;
                        }
                        getMainControl().getAutoShapeManager();
                        return !((SelectionAttrs) ShapeAttributes.manager).isMoving();

                    case 538:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).isLinkSelected();

                    case 20:
                        return getSStoPdfType();

                    case 96:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getShadowType(); // choice: the shadow-list position that setter case 96 (method_shadowType) writes

                    case 101:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getArrowType();

                    case 111:
                        getMainControl().getAutoShapeManager();
                        return !ShapeFlags.isAllLines(ShapeAttributes.manager.getSelectedObjects2()); // choice: fill possible unless all lines, as case 612 splits

                    case 112:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getShadowColor();

                    case 113:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getShadowAlpha();

                    case 114:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getShadowBlur();

                    case 115:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getShadowAngle();

                    case 116:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getShadowDistance();

                    case 117:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getShadowSize();

                    case 118:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.get3DEffect();

                    case 92:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getLineColorValue(); // choice: int with 0xFFFFFF for no line, as ShapeColorCtl casts and tests id 92

                    case 93:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getLineWidth();

                    case 94:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getDashType();

                    // Reports focus view 2 of the presentation; without a presentation it answers
                    // true.
                    case 380:
                        if (pview != null) {
                            return pview.getCurrentFocusView() == 2;
                        }
                        return true;

                    case 383:
                        if (shapeMediator != null) {
                            return shapeMediator.getObjectData();
                        }
                        return null;

                    case 393:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getThemeIndex();

                    // Returns the sheet names with the index of the active sheet, or null when the
                    // active sheet is not among the tab names.
                    case 396: {
                        if (applicationType == 0) {
                            SheetView sheetView = getActiveTable();
                            if (sheetView != null) {
                                String[] sheetNames = sheetView.getSheetTabBar().getSheetsName();
                                String activeSheetName = sheetView.getActiveSheet().getName();
                                if (sheetNames != null && activeSheetName != null) {
                                    for (int i = 0; i < sheetNames.length; i++) {
                                        if (activeSheetName.equals(sheetNames[i])) {
                                            return new Object[]{sheetNames, i};
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }
                    case 406: {
                        SheetView sheetView = getActiveTable();
                        if (sheetView != null) {
                            return sheetView.getSheetTabBar().canHideSheet();
                        }
                        return false;
                    }
                    case 408: {
                        SheetView sheetView = getActiveTable();
                        if (sheetView != null) {
                            return sheetView.getSheetTabBar().getAllHideSheetName();
                        }
                        return null;
                    }
                    case 413:
                        if (activeView instanceof PresentationView) {
                            // 幻灯片放映状态不能进入放映状态
                            return ((PresentationView) activeView)
                                    .getPresentation().getSlideCount() > 0
                                    && !pgPlay;
                        }
                        return false;

                    case 414:
                        return getSlideCount() > 0;

                    case 415:
                        return getSlideCount();

                    // Current slide index for presentations, otherwise -1.
                    case 416:
                        return applicationType == 2 ? pview
                                .getPresentation().getCurrentIndex() : -1;

                    case 429:
                        return currentObjectIsEditing();

                    case 452:
                        return is_split_control;

                    // 1 when the notes pane shows in the presentation edit view, 0 when hidden, -1
                    // outside that view.
                    case 461:
                        if (activeView instanceof PresentationView && isEditView()) {
                            return ((PresentationView) activeView).getNormalView()
                                    .getNoteEvn().showing ? 1 : 0;
                        }
                        return -1;

                    case 479:
                        return isTrackRevisions();

                    // True when the last selection started at row 0 and ended at row 1048575.
                    case 485: {
                        View view = getInstance().getApplicationPane()
                                .getView();
                        if (view instanceof SheetView) {
                            CellSelector select = ((SheetView) view)
                                    .getSelectBorder();
                            return select.getLastStartRow() == 0
                                    && select.getLastEndRow() == 1048575;
                        }
                        return false;
                    }
                    case 495:
                        return isHorizontal;

                    // Builds the shared BrowserKit on first use and returns its page view 0.
                    case 497:
                        if (iControl != null) {
                            if (browserKit == null) {
                                browserKit = new BrowserKit(iControl);
                            }
                            return browserKit.getPageView(0);
                        }
                        return null;

                    // In word processing, true for a single selected text object while the view is
                    // not editing, and true when nothing of that kind is selected; false for other
                    // panes.
                    case 503:
                        if (iControl instanceof WordProcessor) {
                            CellChange mediator = getActiveMediator();
                            EditableObject mSelected[] = mediator.getSelectedObjects(2);
                            if (mSelected != null && !mediator.getView().isEditing()) {
                                return mSelected.length == 1
                                        && mSelected[0].getDataObject() instanceof TextObject;
                            }
                            return true;
                        }
                        return false;

                    // Font name and size come from the first selected object; null when the
                    // selection is null.
                    case 512: {
                        EditableObject mSelected[] = getActiveMediator()
                                .getSelectedObjects();
                        if (mSelected != null) {
                            return mSelected[0].getFontName();
                        }
                        return null;
                    }
                    case 513: {
                        EditableObject mSelected[] = getActiveMediator()
                                .getSelectedObjects();
                        if (mSelected != null) {
                            return mSelected[0].getFontSize();
                        }
                        return null;
                    }
                    // Converts pixels to centimetres rounded to two places; -1 from ShapeGeometry
                    // means no common width and gives 0. Example: 236.22 px at 118.11 px per cm
                    // gives 2.0.
                    case 514: {
                        EditableObject mSelected[] = getActiveMediator()
                                .getSelectedObjects();
                        DecimalFormat format = new DecimalFormat("#.00");
                        if (mSelected != null) {
                            float value = ShapeGeometry.getWidth(mSelected, false);
                            if (value != -1.0F) {
                                return Float.parseFloat(format
                                        .format(value
                                                / MeasureUtil.pixelsPerCm));
                            }
                        }
                        return 0.0F;
                    }
                    case 515: {
                        EditableObject mSelected[] = getActiveMediator()
                                .getSelectedObjects();
                        DecimalFormat format = new DecimalFormat("#.00");
                        if (mSelected != null) {
                            float value = ShapeGeometry.getHeight(mSelected, false);
                            if (value != -1.0F) {
                                return Float.parseFloat(format
                                        .format(value
                                                / MeasureUtil.pixelsPerCm));
                            }
                        }
                        return 0.0F;
                    }
                    // Replacement is refused when filtering to selectable objects returns a
                    // different array.
                    case 516: {
                        EditableObject mSelected[] = getActiveMediator()
                                .getSelectedObjects();
                        if (mSelected != ShapeUtils.filterSelectable(mSelected)) {
                            return false;
                        }
                        return ShapeFlags.canReplace(mSelected);
                    }
                    case 517:
                        return ShapeGeometry
                                .isAspectLocked(getActiveMediator().getSelectedObjects());

                    case 518:
                        return ShapeGeometry
                                .isRelativeSized(getActiveMediator().getSelectedObjects());

                    // Picks an object type code in a fixed order: 1 while a sheet object is
                    // edited, 4 for a selected chart, the manager's type for other selections, 2
                    // for a table selection, 12 for sheets, 4 for a chart in the active selection,
                    // then 5 for word processing, 13 for presentations and 0 otherwise.
                    case 544: {
                        if (iControl.getView() instanceof SheetView
                                && ((SheetView) iControl.getView())
                                .getActiveSheet().isEditingObject()) {
                            return 1;
                        }

                        EditableObject mSelected[] = shapeMediator.getSelectedObjects();
                        if (mSelected != null && mSelected.length > 0) {
                            if (mSelected[0].getDataObject() instanceof ChartObject) {
                                return 4;
                            }
                            return ShapeAttributes.manager.getObjectType();
                        }
                        if (iControl != null
                                && TableControlUtil
                                .isTableSelection(iControl.getView())) {
                            return 2;
                        }
                        if (applicationType == 0) {
                            return 12;
                        }
                        if (mSelected == null) {
                            mSelected = MainApp.getInstance()
                                    .getActiveMediator()
                                    .getSelectedObjects();
                        }

                        if (mSelected != null
                                && mSelected[0] != null
                                && mSelected[0].getDataObject() instanceof ChartObject) {
                            return 4;
                        }
                        if (applicationType == 1) {
                            return 5;
                        }
                        if (applicationType == 2) {
                            return 13;
                        }
                        return 0;
                    }
                    case 545:
                        if (ShapeAttributes.manager.canArrange()) {
                            return ShapeAttributes.manager.getArrangeState();
                        }
                        return false;

                    case 546:
                        return shapeMediator.getSelectedObjects() != null
                                && shapeMediator.getSelectedObjects().length == 1
                                && !shapeMediator.getSelectedObjects()[0].isFixed();

                    case 567:
                        return getActiveTable() != null
                                && getActiveTable().isUpdatePending();

                    case 570: {
                        if (applicationType == 0) {
                            SheetView view = getActiveTable();
                            if (view != null && view.getCellEditor() != null
                                    && view.getCellEditor() instanceof SheetCellEditor) {
                                return ((SheetCellEditor) view.getCellEditor())
                                        .getWord();
                            }
                        }
                        if (getWordProcessor() != null) {
                            return getWordProcessor().getActiveWord();
                        }
                        return null;
                    }
                    case 571:
                        return getActiveTable();

                    case 572:
                        return getActivePane();

                    case 584:
                        return this.isWpLayoutEnd();

                    case 585:
                        return getOpenFile();

                    case 590:
                        return this.getGotoPageNumber();

                    case 594:
                        return isNewFile();

                    case 595:
                        return isReadOnlyFile();

                    case 611:
                        // Type 10 from id 544 selects the chart fill list; every other type uses
                        // the shape fill list.
                        if ((Integer) getActionValue(544) == 10) {
                            return FillPresets.getChartFillTypes();
                        }
                        return FillPresets.getShapeFillTypes();

                    case 612:
                        // Answers 1 for type 10, 3 when every selected object is a line, and 2
                        // otherwise.
                        if ((Integer) getActionValue(544) == 10) {
                            return 1;
                        }
                        return ShapeFlags
                                .isAllLines(shapeMediator == null ? null
                                : shapeMediator.getSelectedObjects()) ? 3 : 2;

                    case 613:
                        return FillPresets.getGradientValue(gradientColorArray, gradientFactorArray);

                    case 614:
                        return FillPresets.describeColor((com.android.a.a.g) paramers[0]);

                    case 617:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getStyleArray();

                    case 618:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).findPresetIndex();

                    case 627:
                        return getPgViewContinueInfo();

                    case 634: {
                        if (applicationType == 0) {
                            SheetView sheetView = getActiveTable();
                            return sheetView != null && sheetView.showDialogAtSelection();
                        }
                        return null;
                    }
                    case 635: {
                        if (applicationType == 0) {
                            SheetView sheetView = getActiveTable();
                            return sheetView != null && sheetView.canUseFilter();
                        }
                        return null;
                    }
                    // Only the presentation reader answers here; anything else breaks out to the
                    // pane query below.
                    case 636:
                        if (applicationType == 2
                                && browserView instanceof BrowserPgView) {
                            return ((BrowserPgView) browserView)
                                    .getScrollInterface();
                        }
                        break;

                    case 676:
                        return hasInShape();

                    default:
                        break;
                }

                // Not answered here: ask the active pane and convert some of its answers.
                Object value = iControl.getActionValue(id, paramers);
                if (value == null) {
                    return null;
                }
                // A few pane answers are converted for callers; all others are returned as they
                // are.
                switch (id) {
                    // Packs the filter criteria into a fixed 15-slot array. Slot 0 rounds the
                    // threshold half up, so 2.5 becomes 3, and slot 11 keeps the raw value; slot 2
                    // holds the rule colour as RGB or null.
                    case 52: {
                        FilterCriteria data = (FilterCriteria) value;
                        float conditionValue = data.getThreshold();
                        String auto = data.getValue();
                        com.android.a.a.g color = data.getRule();
                        Object result[] = new Object[15];
                        result[0] = (int) (0.5f + conditionValue);
                        result[1] = auto;
                        if (color != null) {
                            result[2] = color.getRgb();
                        } else {
                            result[2] = null;
                        }
                        result[3] = data.getMatchAll();
                        result[4] = data.isIgnoreCase();
                        result[5] = data.isStrict();
                        result[6] = data.isEnabled();
                        result[7] = data.getIndex();
                        result[8] = data.getCount();
                        result[9] = data.getName();
                        result[10] = data.getRatio();
                        result[11] = conditionValue;
                        result[12] = data.getLimit();
                        result[13] = data.getMode();
                        result[14] = data.getKind();

                        return result;
                    }
                    // Turns the colour in slot 1 into RGB, or 0 when it is null.
                    case 142: {
                        Object avalue[] = (Object[]) value;
                        if (avalue != null) {
                            return new Object[]{avalue[0],
                                    avalue[1] == null ? 0 : ((com.android.a.a.g) avalue[1]).getRgb()
                            };
                        } else {
                            return avalue;
                        }
                    }

                    // Any answer that is not a colour object becomes 16777215.
                    case 144:
                    case 366:
                        return value instanceof com.android.a.a.g ? ((com.android.a.a.g) value).getRgb() : 16777215;
                }

                return value;
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
        return null;
    }


	public int getSStoPdfType() {
		return SStoPdfType;
	}


    public com.android.a.a.j getScreenSize() {
        if (screenSize == null) {
            screenSize = new com.android.a.a.j(iWidth, iHeight);
        }
        return screenSize;
    }


    public ODocument getODoc() {
        return oDoc;
    }


    public OfdDocumentView getOfdDocumentView() {
        return ofdDocumentView;
    }


    public emo.web.WebDocumentView getHtmlReadView() {
        return htmlReadView;
    }


	public InkController getIsfKit() {
		return isfKit;
	}


	/**
	 * Loaded on first use and cached.
	 */
	public Drawable getCommentDrawable() {
		if (mCommentDrawable == null) {
			mCommentDrawable = getResources().getDrawable(R.drawable.yozo_comment, null);
		}
		return mCommentDrawable;
	}


	/**
	 * The drawable is chosen by app type on the first call and cached, so a later change of app
	 * type keeps the first choice.
	 */
	public Drawable getCommentMultiDrawable() {
		if (mCommentMultiDrawable == null) {
			if (getAppType() == 0) {
				mCommentMultiDrawable = getResources().getDrawable(R.drawable.yozo_comment_ss_chose, null);
			} else if (getAppType() == 1) {
				mCommentMultiDrawable = getResources().getDrawable(R.drawable.yozo_comment_wp_chose, null);
			} else if (getAppType() == 2) {
				mCommentMultiDrawable = getResources().getDrawable(R.drawable.yozo_comment_pg_chose, null);
			} else {
				mCommentMultiDrawable = getResources().getDrawable(R.drawable.yozo_comment_chose, null);
			}
		}
		return mCommentMultiDrawable;
	}


    public boolean getCanUndo() {
        return canUndo;
    }


    /**
     * Posts the capture and returns whatever an earlier posted capture stored, so the first call
     * returns null.
     */
    @Override
    public Bitmap getDrawingCache() {
        post(new Runnable() {
            @Override
            public void run() {
                mTempDrawingCache = getDrawingCacheDefault();
            }
        });
        return mTempDrawingCache;
    }


	/**
	 * Outside OA mode there is no return value.
	 */
	public String getReturnValue() {
		if (!isOA())
			return null;
		return returnValue;
	}

	
	public List getSelectLongPicList(){
		
		return selectLongPicList;
	}


    /**
     * Built once from the view width and iHeight unless setPGPlayRectangle has already set it.
     */
    public com.android.a.a.ae getPGPlayRectangle() {
        if (pgPlayRectangle == null) {
            pgPlayRectangle = new com.android.a.a.ae(0, 0, getViewWidth(),
                    getIHeight());
        }
        return pgPlayRectangle;
    }


    public int getIHeight() {
        return iHeight;
    }


    public int getBarHeight() {
        return toolbarHeight + getStatusBarHeight();
    }


	public int getAppType() {
		return this.applicationType;
	}


    public ApplicationPane getApplicationPane() {
        return iControl;
    }


	/**
	 * Null for every pane that is not a WordProcessor.
	 */
	public EWord getEWord() {
		return iControl instanceof WordProcessor ? (EWord) iControl.getView() : null;
	}


	/**
	 * The word model of the sheet cell editor, or null when no cell editor control exists.
	 */
	public STWord getCellEditView() {
		ControlObject cObject = getMainControl().getSsMainControl().getEditorControl();
		if (cObject != null) {
			return cObject.getWordModel();
		}
		return null;
	}


    public MainControl getMainControl() {
        return mainControl;
    }


    public PresentationView getPresentationView() {
        return pview;
    }


    public View getActivePane() {
        return this.activeView;
    }


	public String getCDKey1() {
		return CDKey1;
	}


	public String getCDKey2() {
		return CDKey2;
	}


    public boolean getHideInkFlag() {
        return hideInk;
    }

	
	/**
	 * While a cell is being edited the cell's text view takes focus; otherwise the active table
	 * does.
	 */
	public View getFocusView() {
		if (this.getMainControl().getSsMainControl().isEditingCell() && this.getCellEditView() != null) {
			return this.getCellEditView();
		} else {
			return this.getActiveTable();
		}
	}


	/** 文件类型 */
	public int getMsFileType() {
		return msFileType;
	}


	public int getFileType() {
		return msFileType;
	}


	public String getOpenFilePath() {
		return openFilePath;
	}

	
	/**
	 * 根据文件后缀名获取文档类型
	 * 
	 * @param filename
	 */
	public int getFileTypeByName(String filename) {
		if (filename.endsWith("ppt") )
			return 6;
		if (filename.endsWith("pptx") )
			return 29;
		if (filename.endsWith("xls") )
			return 5;
		if (filename.endsWith("xlsx"))
			return 27;
		if (filename.endsWith("doc"))
			return 4;
		if (filename.endsWith("docx"))
			return 28;
		if (filename.endsWith("dps")) 
			return 6;
		if (filename.endsWith("dpt")) 
			return 29;
		if (filename.endsWith("et")) 
			return 5;
		if (filename.endsWith("ett")) 
			return 27;
		if (filename.endsWith("wps"))
			return 4;
		if (filename.endsWith("wpt"))
			return 28;
		if (filename.endsWith("csv"))
			return 5;
		return msFileType;
	}


	/**
	 * Scroll position of the word view or the active table; -1 for other types.
	 */
	public int getScrollViewX() {
		if (this.iControl.getView() instanceof EWord)
			return ((EWord) this.iControl.getView()).getScrollX();
		else if (applicationType == 0)
			return this.getActiveTable().getScrollX();
		return -1;
	}


	public int getScrollViewY() {
		if (this.iControl.getView() instanceof EWord)
			return ((EWord) this.iControl.getView()).getScrollY();
		else if (applicationType == 0)
			return this.getActiveTable().getScrollY();
		return -1;
	}

	
	public boolean getScrollFlag () {
		return this.scrollFlag;
	}


	/**
	 * Returns {applicationType, current, total}. With a presentation reader the current slide is
	 * its 0-based index plus 1; word processing reports the view's page index; other types give
	 * null.
	 */
	public Object getGotoPageNumber() {
		Object page[] = new Object[3];
		page[0] = applicationType;
		if (browserView != null) {
			if (applicationType == 1) {
				STWord view = ((WordProcessor) iControl).getEWord();
				page[1] = browserView.getPageIndex();
				page[2] = view.getPageCount();
				return page;
			} else if (applicationType == 2) {
				page[1] = browserView.getPageIndex() + 1;
				page[2] = ((PresentationView) iControl).getPresentation()
						.getPage();
				return page;
			}

		} else {
			if (applicationType == 1) {
				STWord view = ((WordProcessor) iControl).getEWord();
				page[1] = view.getPageIndex(-1);
				page[2] = view.getPageCount();
				return page;
			} else if (applicationType == 2) {

				page[1] = ((PresentationView) iControl).getPresentation()
						.getColumn() + 1;
				page[2] = ((PresentationView) iControl).getPresentation()
						.getPage();
				return page;
			}
		}
		return null;
	}


	/**
	 * Builds "current/total"; for example the presentation reader at index 2 of 10 slides shows
	 * "3/10". Types other than word processing and presentation give an empty string.
	 */
	public String getShowPageNumber() {

		if (browserView != null) {
			if (applicationType == 1) {
				STWord view = ((WordProcessor) iControl).getEWord();
				String text = view.getPageIndex(browserView.getPageIndex())
						+ "/" + view.getPageCount();
				return text;
			} else if (applicationType == 2) {
				String text = (browserView.getPageIndex() + 1)
						+ "/"
						+ ((PresentationView) iControl).getPresentation()
								.getPage();
				return text;
			}

		} else {
			if (applicationType == 1) {
				STWord view = ((WordProcessor) iControl).getEWord();
				String text = view.getPageIndex(-1) + "/"
						+ view.getPageCount();
				return text;
			} else if (applicationType == 2) {

				String text = (((PresentationView) iControl).getPresentation()
						.getColumn() + 1)
						+ "/"
						+ ((PresentationView) iControl).getPresentation()
								.getPage();
				return text;
			}
		}
		return "";
	}


	/**
	 * 获取当前页的序号，表格返回当前工作表的序号
	 */
	public int getCurrentPageIndex() {
		if (applicationType == 1) {
			WordProcessor pane = (WordProcessor) getApplicationPane();
			if (pane != null) {
				STWord eWord = pane.getEWord();
				float zoom = eWord.getZoom();
				com.android.a.a.ae visibleRect = eWord.getVisibleRect();
				int centerX = eWord.getScrollX() + visibleRect.c / 2;
				int centerY = eWord.getScrollY() + visibleRect.d / 2;
				ParagraphView view = ViewUtil.getViewAt(eWord, centerX / zoom, centerY / zoom);
				// With no view at the centre, the top of the last and first pages decides the
				// page: above the last page's top gives the last index, above the first page's top
				// gives 0.
				if (view == null) {
					LayoutView lastPage = ViewUtil.findViewByIndex2(eWord, getPageCount() - 1, true);
					LayoutView firstPage = ViewUtil.findViewByIndex2(eWord, 0, true);
					int lastTop = (int) (lastPage.getY() * zoom);
					int firstTop = (int) (firstPage.getY() * zoom);
					if (centerY < lastTop) {
						return getPageCount() - 1;
					}
					if (centerY < firstTop) {
						return 0;
					}
				}
				return ((PageView) view).getPageIndex();
			}
		} else if (applicationType == 2) {
			if (browserView != null && isReadOnlyView()) {
				return browserView.getPageIndex();
			}
			return pview.getPresentation().getColumn();
		} else if (applicationType == 0) {
			SheetView table = getActiveTable();
			if (table != null) {
				SheetTabBar tabBar = table.getSheetTabBar();
				String sheetName = table.getActiveSheet().getName();
				String[] sheetsName = tabBar.getSheetsName();
				if (sheetsName != null && sheetName != null) {
					for (int index = 0; index < sheetsName.length; index++) {
						if (sheetName.equals(sheetsName[index])) {
							return index + 1;
						}
					}
				}
				// Falls back to the sheet index when the active name is not found among the tabs.
				return table.getActiveSheetIndex();
			}
		}
		return -1;
	}


	/**
	 * Page count, slide count or number of sheet tabs; -1 when none applies.
	 */
	public int getPageCount() {
		if (applicationType == 1) {
			WordProcessor pane = (WordProcessor) getApplicationPane();
			if (pane != null) {
				return pane.getEWord().getPageCount();
			}
		} else if (applicationType == 2) {
			return ((PresentationView) getApplicationPane()).getPresentation().getPage();
		} else if (applicationType == 0) {
			SheetView table = getActiveTable();
			if (table != null) {
				String[] sheetsName = table.getSheetTabBar().getSheetsName();
				if (sheetsName != null) {
					return sheetsName.length;
				}
			}
		}
		return -1;
	}


	public String getCurrentPageText() {
		return getPageText(-1);
	}


	public String getNextPageText() {
		return getPageText(getCurrentPageIndex() + 1);
	}


	/**
	 * 获取某一页的文字，页码小于0时取当前页
	 */
	public String getPageText(int pageIndex) {
		int pageCount = getPageCount();
		String text = "";
		if (pageIndex > pageCount) {
			return "";
		}
		if (applicationType == 1) {
			int index = pageIndex < 0 ? getCurrentPageIndex() : pageIndex;
			STWord eWord = ((WordProcessor) iControl).getEWord();
			ParagraphView view = ViewUtil.findViewByIndex2(eWord, index, false);
			if (view == null) {
				return "";
			}
			text = WPDocumentTextUtil.getTextInRange(eWord, view.getStartOffset(eWord.getDocument()),
					view.getEndOffset(eWord.getDocument()));
		} else if (applicationType == 2) {
			PresentationModel model = ((PresentationView) iControl).getPresentation();
			EditableObject[] shapes;
			if (pageIndex >= 0) {
				shapes = model.getSlide(pageIndex).getObjects();
			} else {
				shapes = model.getCurrentSlide().getObjects();
			}
			if (shapes != null) {
				for (int index = 0; index < shapes.length; index++) {
					if (shapes[index].getDataObject() instanceof TextObject) {
						text = text + ((TextObject) shapes[index].getDataObject()).getTextString();
					}
				}
			}
		}
		return text;
	}


	/**
	 * 获取文字文档每一页的区域
	 */
	public RectF[] getPageInfos() {
		if (iControl != null && iControl instanceof WordProcessor) {
			ArrayList list = new ArrayList<>();
			LayoutView iRoot = (LayoutView) ContentTypeUtil.getManager()
					.getIRoot(((WordProcessor) this.iControl).getEWord().getDocument(), 10);
			if (iRoot != null) {
				LayoutView childView = ((RootView) iRoot).getChildView();
				while (true) {
					PageView page = (PageView) childView;
					if (page == null) {
						break;
					}
					list.add(new RectF(page.getX(), page.getY(), page.getX() + page.getWidth(),
							page.getY() + page.getHeight()));
					childView = page.getNextView();
				}
				if (list.size() > 0) {
					return (RectF[]) list.toArray(new RectF[0]);
				}
				return null;
			}
		}
		return null;
	}


    public BrowserKit getBrowserKit() {
        if (browserKit == null && iControl != null) {
            browserKit = new BrowserKit(iControl);
        }
        return browserKit;
    }


	/**
	 * 以文件名和日期生成图片文件，保存在图片目录中
	 */
	public File getImageFileName(String name) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			try {
				dir.mkdir();
			} catch (Exception e) {
			}
		}
		String fileName = getFName();
		int dotIndex = fileName.lastIndexOf(".");
		if (dotIndex >= 0) {
			fileName = fileName.substring(0, dotIndex);
		}
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyyMMdd");
		}
		String date = dateFormat.format(new Date());
		int slashIndex = name.lastIndexOf("/");
		if (slashIndex >= 0) {
			name = name.substring(slashIndex + 1);
		}
		int extIndex = name.lastIndexOf(".");
		if (extIndex >= 0) {
			name = name.substring(extIndex + 1);
		}
		String ext = name.equals("wmf") ? "png" : name;
		try {
			return File.createTempFile(fileName + "_" + date + "_", "." + ext, dir);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * 生成斜向文字的水印图片，返回图片路径，失败时返回空串
	 */
	public String getMarkPath(String text, int textSize, int color) {
		Paint paint = new Paint(257);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		int width = (int) paint.measureText(text) + 300;
		int height = (int) (fontMetrics.descent - fontMetrics.ascent) + 300;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(-1);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0.0F, 0.0F, width, height, paint);
		paint.setColor(color);
		paint.setAlpha(128);
		Path path = new Path();
		// Integer division applies: a 350 px tall bitmap starts the path at 350 / 4 * 3 = 261.
		path.moveTo(bitmap.getWidth() / 4, bitmap.getHeight() / 4 * 3);
		path.lineTo(bitmap.getWidth() / 4 * 3, bitmap.getHeight() / 4);
		canvas.drawTextOnPath(text, path, 0.0F, 0.0F, paint);
		canvas.save();
		canvas.restore();
		File file = new File(StoragePaths.officeTempDir + "/temp.png");
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		} catch (FileNotFoundException e) {
		} finally {
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
					return file.getPath();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}


    /**
     * Casts the mediator's view to SlideView; null when there is no mediator.
     */
    public SlideView getPptSlideView() {
		if (shapeMediator == null){
			return null;
		}
		return (SlideView) shapeMediator.getView();
	}


	/**
	 * 获得某一张幻灯片的标题名称
	 * 
	 * @param slideIndex
	 *            当前的幻灯片序号
	 * @return 标题名称
	 */
	public String getSildeNote(int slideIndex) {
		String note = "";
		if (getActivePane() instanceof PresentationView) {
			note = ((PresentationView) getActivePane()).getSlideTitle(slideIndex);
		}
		return note;
	}


	/**
	 * 获取幻灯片张数
	 * 
	 * @return 幻灯片的张数
	 */
	public int getSlideCount() {
		// 0 unless a presentation with a model is active.
		int count = 0;
		if (applicationType == 2 && getActivePane() != null
				&& ((PresentationView) getActivePane()).getPresentation() != null) {
			count = ((PresentationView) getActivePane()).getPresentation().getPage();
		}
		return count;
	}


	public boolean getTableEditFlag() {
		boolean flag = false;
		if (applicationType == 0) {
			flag = getActiveTable() != null && getActiveTable().showDialogAtSelection();
		}
		return flag;
	}


	/**
	 * 获取是否播放的flag
	 * 
	 * @return 是否播放的标记
	 */
	public boolean getPlayFlag() {
		boolean flag = false;
		if (applicationType == 2) {
			PresentationModel model = ((PresentationView) iControl)
					.getPresentation();
			if (model.getColumn() != model.getPage() - 1
					|| !model.compact().isAtEnd()) {
				flag = true;
			}
		}
		return flag;
	}


	/**
	 * 获取当前演示模式播放的状态
	 * 
	 * @return 播放的状态
	 */
	public boolean getPgPlayStatus() {
		return pgPlay;
	}


	/**
	 * HTML and OFD files use the path given to openFile. Other files use the saver's file, or an
	 * empty string, and a new file gets "x" appended, so "new.doc" becomes "new.docx" and an empty
	 * path becomes "x".
	 */
	public String getFilePath() {
		if ((msFileType == 8 || msFileType == 38)&& openFilePath!=null) {
			return openFilePath;
		}else {
			DoorsDocument interfaceDoc = getActiveBinder();
			String path = "";
			if (interfaceDoc != null && interfaceDoc.getDocumentSaver() != null
					&& interfaceDoc.getDocumentSaver().getFile() != null) {
				path = interfaceDoc.getDocumentSaver().getFile().getPath();
			}
			return this.isNewFile()?path+"x":path;
		}
	}


	/**
	 * Only HTML uses the given path; everything else asks the document saver, and null is returned
	 * without a document.
	 */
	public File getOpenFile() {
		if (msFileType == 8 && openFilePath!=null) {
			return new File(openFilePath);
		}else {
			DoorsDocument interfaceDoc = getActiveBinder();
			if (interfaceDoc != null) {
				return interfaceDoc.getDocumentSaver().getFile();
			}
			return null;
		}
	}


	/**
	 * Uses the document name, or the saved file's name when that is empty, then adds the read-only
	 * label and, for new files, "x".
	 */
	public String getFName() {
		String name;
		DoorsDocument interfaceDoc = this.getActiveBinder();
		if (interfaceDoc != null) {
			name = interfaceDoc.getDocName();
			/*
			 * 打开文件的名称为空, 则设置为文件名
			 */
			if (name.length() == 0) {
				if (interfaceDoc.getDocumentSaver() != null
						&& interfaceDoc.getDocumentSaver().getFile() != null) {
					name = interfaceDoc.getDocumentSaver().getFile().getName();
				}
			}
			/** 保护共享打开的文档名称 */
			if (interfaceDoc.isReadOnly()&&name.length()>0) {
				name = name + " " + getResources().getString(R.string.a0000_read_only);
			}
			if (this.isNewFile()) {
				name = name + "x";
			}
		} else {
			name = "";
		}
		return name;
	}


	public DoorsDocument getActiveBinder() {
		return activeBinder;
	}


	public CellChange getActiveMediator() {
		return shapeMediator;
	}


	public final Activity getActivity() {
		return activity;
	}


	/**
	 * When the mediator reports mode 1, 3, 5 or 7 and bit 0 of shapeMode is clear, shapeMode
	 * becomes 1 and shapeType {1, 0, 5}.
	 */
	public int getShapeMode() {
		CellChange mediator = getActiveMediator();
		if (mediator != null) {
			int yutongMode = mediator.getYutongMode();
			if ((yutongMode == 1 || yutongMode == 3 || yutongMode == 5 || yutongMode == 7)
					&& (shapeMode & 1) == 0) {
				shapeMode = 1;
				shapeType = new int[]{1, 0, 5};
			}
		}
		return shapeMode;
	}


	public int[] getShapeType() {
		return shapeType;
	}


	/**
	 * Returns null for a null or unknown key instead of throwing.
	 */
	public Object getService(Object key) {
		if (serviceTable != null && key != null && serviceTable.containsKey(key)) {
			return serviceTable.get(key);
		}
		return null;
	}


	/**
	 * The active pane when it is a sheet; otherwise the table embedded in the current slide or in
	 * the word view, found by id. Null when none exists.
	 */
	public SheetView getActiveTable() {
		SheetView view = null;
		if (getActivePane() instanceof SheetView) {
			view = (SheetView) getActivePane();
		}
		if (view == null) {
			if (getAppType() == 2)  {
				SlideView slideView = getPptSlideView();
				if (slideView != null) {
					view = (SheetView) slideView.findViewById(
							R.id.a0000_pg_chart_embedtable_table);
				}
			} else if (getAppType() == 1 && this.activeView  instanceof EWord)  {
				view = (SheetView) ((EWord)activeView).findViewById(
						R.id.a0000_pg_chart_embedtable_table);
			}
		}
		return view;
	}


	public String getTempFilePath() {
		return StoragePaths.getPath(6);
	}


	public int getTitleIndex() {
		return titleIndex;
	}


	/**
	 * 获得当前所查看的文档的数据总高度
	 * 
	 * @return 数据模块的总高度（像素）
	 */
	public int getTotalHeight() {
		int totalHeight;
		int zoomScale;

		if (iControl instanceof WordProcessor) {
			totalHeight = ((EWord) ((WordProcessor) iControl).getView())
					.getWordHeight();
		} else if (iControl instanceof SheetHost) {
			SheetHost host = (SheetHost) iControl;
			SheetView view = (SheetView) host.getView();

			int cellHeight = view.getActiveSheet().getUsedArea()
					.getLastRow();
			int totalHeight_fix = cellHeight;

			ObjectEditView objView = (ObjectEditView) getActiveMediator()
					.getView();
			EditableObject[] objs = objView.getCurrentObjects();
			if (objs != null) {
				for (int i = 0; i < objs.length; ++i) {
					totalHeight_fix = Math.max(objs[i].getEndRow(),
							totalHeight_fix);
				}
			}
			totalHeight = (int) Math.max(view.getRowsHeight(0, totalHeight_fix),
					1.3 * getViewHeight());

		} else {
			return -1;
		}

		zoomScale = getZoom();
		totalHeight = totalHeight * zoomScale / 100;
		return totalHeight;
	}


	/**
	 * 获得当前文档的数据总宽度
	 * 
	 * @return 当前文档的数据总宽度
	 */
	public int getTotalWidth() {
		int totalWidth;
		int zoomScale;

		if (iControl instanceof WordProcessor) {
			totalWidth = ((EWord) ((WordProcessor) iControl).getView())
					.getWordWidth();
		} else if (iControl instanceof SheetHost) {

			SheetHost host = (SheetHost) iControl;
			SheetView view = (SheetView) host.getView();

			int cellWidth = view.getActiveSheet().getUsedArea()
					.getLastColumn();
			int totalWidth_fix = cellWidth;

			ObjectEditView objView = (ObjectEditView) getActiveMediator()
					.getView();
			EditableObject[] objs = objView.getCurrentObjects();
			if (objs != null) {
				for (int i = 0; i < objs.length; ++i) {
					totalWidth_fix = Math.max(objs[i].getEndColumn(),
							totalWidth_fix);
				}
			}

			totalWidth = (int) Math.max(view.getColumnsWidth(0, totalWidth_fix),
					1.3 * getViewWidth());
		} else {
			return -1;
		}

		zoomScale = getZoom();
		totalWidth = totalWidth * zoomScale / 100;
		return totalWidth;
	}


	public String getUploadURL() {
		return uploadURL;
	}


	/**
	 * 获得当前显示存取器的视图窗口的宽度（像素）
	 */
	public int getViewWidth() {
		return iWidth;
	}


	/**
	 * 获得当前显示存取器的视图窗口的高度（像素）
	 */
	public int getViewHeight() {
		return viewHeight;
	}


	/**
	 * 获取文字文档文档结构
	 */
	public void getWPDocumentStructureText() {
		int wpdocumentStructureLevel;// 标题的级别
		String totalText = "";
		int wpdocumentStructureNodeNum;// 标题的顺序
		long wpdocumentStructureStart;// 标题的开始
		if (wpDocumentStructureNodeList.size() > 0) {
			wpDocumentStructureNodeList.clear();
		}
		if(iControl == null){
			return;
		}
		EWord eWord = (EWord) ((WordProcessor) iControl)
				.getView();
		WPDocument model = (WPDocument) eWord
				.getDocument();
		if (!(bSetDocumentListener)) {
			// Registered once; each structure update posts a message so the outline is rebuilt
			// after the edit, not inside the document event.
			model.addDocumentListener(new IDocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
				}

				@Override
				public void updateStructure(DocumentEvent e) {
					Message msg = new Message();
					documentChangeHandler.sendMessage(msg);
				}
			});
			bSetDocumentListener = true;
		}
		AttributeStyleManager attrsm;
		attrsm = (AttributeStyleManager) model.getAttributeStyleManager();
		LayoutContext lc = new LayoutContext();

		ParagraphAttributes decoder = new ParagraphAttributes();
		AttributeSet2 attrs;
		int count;
		int level;
		wpdocumentStructureNodeNum = 0;
		count = model.getParagraphCount0(0L);
		for (int pindex = 0; pindex < count; pindex++) {
			Paragraph paragraph = model.getParagraph0(0L, pindex);
			attrs = paragraph.getAttributes();
			level = attrsm.getParaLevel(attrs);
			if (level > 0 && level < 10) {
				boolean b = attrsm.getParaSpecialType(attrs) == Integer.MIN_VALUE;
				if (b && !ViewUtil.isHiddenRange(model, attrsm, lc, decoder, paragraph)) {
					wpdocumentStructureLevel = level;
					wpdocumentStructureStart = paragraph.getStartOffset(model);
					totalText = model.getTextString(wpdocumentStructureStart,
							paragraph.getEndOffset(model) - wpdocumentStructureStart);
					if (!totalText.equals("\n")) {
						WPDocumentStructureParam param2 = new WPDocumentStructureParam(wpdocumentStructureLevel,
								totalText, wpdocumentStructureNodeNum, wpdocumentStructureStart);
						wpDocumentStructureNodeList.add(param2);
						wpdocumentStructureNodeNum++;
					}
				}
			}
		}

		if (wpDocumentStructureNodeList.size() > 0) {
			YozoApplication.getInstance().performActionFromApplication(492,
					wpDocumentStructureNodeList);
		}
	}


	/**
	 * 获取WordProessor
	 */
	public WordProcessor getWordProcessor() {
		// Returns the stored WordProcessor only while applicationType is 1.
		if (applicationType == 1) {
			return wordProcessor;
		} else {
			return null;
		}
	}


	public List<WPDocumentStructureParam> getWpDocumentStructureNodeList() {
		return wpDocumentStructureNodeList;
	}


	/**
	 * Divides the view width (or height) by the page width (or height) in centimetres from action
	 * 76, times pixels per centimetre, and rounds half up. Example: 1080 px over a 21 cm page at
	 * 40 px per cm (840 px) gives 128.57, returned as 129.
	 */
	public short getWpFitZoom(boolean fitWidth) {
		float wh[] = (float[]) iControl
				.getActionValue(76);
		int wpViewWH = fitWidth ? iWidth : viewHeight;
		float paperWH = (float) ((fitWidth ? wh[0] : wh[1]) * MeasureUtil.pixelsPerCm);
		return (short) (wpViewWH * 100 / paperWH + 0.5);
	}


	/**
	 * 获取可编辑文件存取的路径
	 */
	public Vector<String> getWriteFilePath(Context con) {
		Vector<String> vector = new Vector<String>();
		try {
			File file;
			StringBuffer temp;
			if (con.getFilesDir() == null) {
				return vector;
			}
			String path = con.getFilesDir().getAbsolutePath();
			file = new File(path + "/properties.yozo");
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			temp = new StringBuffer();
			// 每个字符占两个字节，低字节在前
			long num = raf.length() / 2;
			for (int i = 0; i < num; i++) {
				short c = raf.readByte();
				c = (short) (c & 0x000000FF);
				short c2 = raf.readByte();
				short c3 = (short) (c + (short) (c2 << 8));
				char d = (char) c3;
				if (d == '\n' || c3 == 10) {
					String str = temp.toString();
					File fff = new File(str);
					if (fff.exists()) {
						vector.add(temp.toString());
					}
					temp = new StringBuffer();
				} else {
					temp.append(d);
				}
			}

			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vector;
	}


	/**
	 * 获取当前的显示比率（%）
	 */
	public int getZoom() {
		if (getAppType() == 2) {
			if (browserView != null && browserView.isShown()) {
				return Math.round(browserView.getZoomValue() * 100); // getZoomValue is the reader's ratio (BrowserPgView:143 sends it x100)
			}
			PresentationModel model = pview.getManager().getPresentationModel();
			return model.getSlideZoom() * 100;
		} else if (getAppType() == 1) {
			if (browserView != null && browserView.isShown()) {
				return Math.round(browserView.getZoomValue() * 100);
			}

			WordProcessor wordProcessor = (WordProcessor) iControl;
			return (int) (100 * wordProcessor.getEWord().getZoom());

		} else if (getAppType() == 0) {
			SheetView table = getActiveTable();
			return (int) (100 * table.getZoom());
		}
		return 100;
	}


	/**
	 * 获取当前的显示比率（%）或自适应 或 最大最小
	 * 
	 * @param zoom
	 * @return String
	 */
	public String getZoom(int zoom) {
		String percent;
		if (getAppType() == 2) {
			PresentationModel model = pview.getManager().getPresentationModel();
			if (zoom == 77800 / (model.getScrollY())) {
				percent = getResources()
						.getString(R.string.a0000_fit_screen);
			} else if ((float) zoom >= model.getMaxScale() * 100) {
				percent = getResources().getString(R.string.a0000_max_value);
			} else if ((float) zoom <= model.getMinScale() * 100) {
				percent = getResources().getString(R.string.a0000_min_value);
			} else {
				percent = zoom + "%";
			}
		} else {
			if (zoom == 0) {
				percent = getResources()
						.getString(R.string.a0000_fit_screen);
			} else if ((float) zoom >= 400) {
				percent = getResources().getString(R.string.a0000_max_value);
			} else if ((float) zoom <= 30.000002f) {
				percent = getResources().getString(R.string.a0000_min_value);
			} else {
				percent = zoom + "%";
			}
		}
		return percent;
	}


	/**
	 * 通过页码序号进行跳转
	 */
	public int goToPage(int pageNum) {
		if (applicationType == 0) {
		} else if (pageNum < 0 || pageNum > getPageCount()) {
			return -1;
		}

		onConfirmForGoto(pageNum);
		return 0;
	}


	/**
	 * 跳到下一个动画对象
	 */
	public void gotoNextAni() {
		PresentationView pView2 = ((PresentationView) getApplicationPane());
		pView2.getProjector().finishOrNext();
	}


	/**
	 * 跳到下一页
	 */
	public int gotoNextPage() {
		if (applicationType == 0) {
			return 0;
		}
		int currPage = getCurrentPageIndex();
		if (currPage < getPageCount() - 1) {
			if (applicationType == 2) {
				return goToPage(currPage + 2);
			} else {
				return goToPage(currPage + 1);
			}
		}
		return -1;
	}


	/**
	 * 跳到下一张幻灯片
	 */
	public int gotoNextPgPlaySlide() {
		PresentationView pView = ((PresentationView) getApplicationPane());
		pView.getProjector().finishOrNext();
		return 0;
	}


	/**
	 * 文档页面跳转
	 * 
	 * @param pagePosition
	 */
	public void gotoPage(int pagePosition) {
		int applicationType = this.applicationType;
		if (applicationType == 1) {
			WordProcessor presentationProcessor = (WordProcessor) iControl;
			STWord eWord = presentationProcessor.getEWord();
			emo.wp.funcs.find.WpGoto.wpGoto(eWord, 0, 2,
					pagePosition, "");
			ParagraphView targetPgElement = emo.wp.layout.ViewUtil.getViewAtOffset(
					eWord, eWord.getCaret().getDot(), eWord.getCaret()
							.getBias());
			if (targetPgElement != null) {
				int pg_num = targetPgElement.getStartIndex();
				if (pagePosition == pg_num) {
					int scrollY = (int) (targetPgElement.getY() * eWord
							.getZoom());
					eWord.scrollTo(eWord.getScrollX(), scrollY);
				}
			}
		} else if (applicationType == 2) {
			if (isEditView()) {
				PresentationView presentationProcessor = (PresentationView) iControl;
				PUtilities.changeSlideNo(presentationProcessor.getPresentation(), pagePosition - 1);
			} else {
				browserView.setPageIndex(pagePosition > 0 ? (pagePosition - 1)
						: 0);
			}

		}
	}


	/**
	 * 跳到上一个动画对象
	 */
	public void gotoPreviousAni() {
		PresentationView pView2 = ((PresentationView) getApplicationPane());
		pView2.getProjector().previousStep();
	}

	
	/**
	 * 跳到上一页
	 */
	public int gotoPreviousPage() {
		if (applicationType == 0) {
			return 0;
		}
		int currPage = getCurrentPageIndex();
		if (currPage > 0) {
			if (applicationType == 2) {
				return goToPage(currPage );
			} else {
				return goToPage(currPage - 1);
			}
		}
		return -1;
	}


	/**
	 * 跳到前一张幻灯片
	 */
	public int gotoPreviousPgPlaySlide() {
		PresentationView pView = ((PresentationView) getApplicationPane());
		pView.getProjector().previousStep();
		return 0;
	}

	/**
	 * 判断是否已经进入可编辑页面
	 * 
	 * @return true:已经进入可编辑的页面
	 */
	public boolean hasEnterEdit() {
		return enterEdit;
	}


	/**
	 * 检查文本框中是否有东西
	 * 
	 * @return boolean 文本框中有东西, 返回 true；文本框中无东西, 返回 false
	 */
	public boolean hasInShape() {
		CellChange mediator = getActiveMediator();
		if (mediator != null) {
			EditableObject[] objects = mediator.getSelectedObjects();
			if (objects != null && objects.length > 0) {
				if ((objects[0].hasText())) {
					return true;
				}
			}
		}
		return false;
	}


	public void hasSlide(boolean Slide) {

		YozoApplication.getInstance().performActionFromApplication(414, Slide);

	}


	public void hideSheetTabBar() {
		if (sheetTabBarPhone != null) {
			sheetTabBarPhone.hide();
		}
	}


	/**
	 * The arguments are ignored; the keyboard is hidden from this view's window.
	 */
	public void hideSoftInput(Object... objs) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getInstance().getWindowToken(), 0);
	}



	public boolean inkUpdateFlag() {
		return inkUpdateFlag;
	}


	/**
	 * 判断是否是自动保存
	 * 
	 * @return
	 */
	public boolean isAutoSaving() {
		return isAutoSaving;
	}


	/**
	 * 判断是否可Redo
	 */
	public boolean isCanRedo() {
		return canRedo;
	}


	/**
	 * 判断是否可Undo
	 */
	public boolean isCanUndo() {
		return canUndo;
	}


	public boolean isConfigurationChanged() {
		return configurationChanged;
	}


	/**
	 * 是否编辑视图
	 */
	public boolean isEditView() {
		return viewMode == 1;
	}


	/**
	 * 判断当前对象是否处于编辑状态
	 */
	public boolean isEditingObject() {
		return getActiveMediator().getView().isEditing();
	}


	/**
	 * 是不是单张图片保存
	 * 
	 * @return boolean
	 */
	public boolean isExportSingleImg() {
		return isExportSingleImg;
	}


	/**
	 * 判断是不是.htm文件（检测文档类型）
	 */
	public boolean isFILE_HTM() {
		return msFileType == 8;
	}


	/**
	 * 判断是否全屏
	 * 
	 * @return
	 */
	public boolean isFullScreen() {
		return fullScreen;
	}

	
	/**
	 * 判断是否是图片文件（检测文档类型）
	 */
	public boolean isImageFile() {
		return msFileType == 10001;
	}


	public boolean isHasBeginRead() {
		return hasBeginRead;
	}


	public boolean isHmConnect() {
		return isHmConnect;
	}


	public boolean isHmScanToApp() {
		return isHmScanToApp;
	}


	public boolean isHorizontal() {
		return isHorizontal;
	}


	/**
	 * 当前光标是否在表格中
	 * 
	 * @return boolean 位于表格中,返回 true；不位于表格中,返回 false
	 */
	public boolean isInFTable() {
		if (applicationType == 1) {
			TableCellEditor ftState = getWordProcessor().getEWord().getFTState();
			if (ftState != null) {
				int currentFlow = ftState.getCurrentFlow();
				if (currentFlow == 27 || currentFlow == 28
						|| currentFlow == 102
						|| currentFlow == 103
						|| currentFlow == 24
						|| currentFlow == 25
						|| currentFlow == 23
						|| currentFlow == 22) {
					return true;
				}
			}
		}
		return false;

	}


	/**
	 * 检查墨迹是否有修改
	 * 
	 * @return
	 */
	public boolean isInkModify() {
		if (browserView != null) {
			return browserView.isInkModify();
		}
		if (ofdDocumentView != null && isfKit != null && isfKit.getSession() != null) {
			return isfKit.getSession().isChanged();
		}
		return false;
	}


	public boolean isLongPicViewShow() {
		return isLongPicViewShow;
	}


	/**
	 * 是否是新建文档
	 * 
	 * @return
	 */
	public boolean isNewFile() {
		return isNewFile;
	}


	public boolean isNoThreadLoadImage() {
		return noThreadLoadImage;
	}


	public boolean isOA() {
		return isOA;
	}


	/**
	 * 文档是否打开
	 * 
	 * @return
	 */
	public boolean isOpenFile() {
		return isOpen;
	}


	/**
	 * 判断演示界面是否处于播放状态
	 */
	public boolean isPlay() {
		if (getApplicationPane() instanceof PresentationView) {
			return ((PresentationView) getApplicationPane()).isProjecting();
		}
		return false;
	}


	/**
	 * 判断文档是否只读
	 * 
	 * @return
	 */
	public boolean isReadOnlyFile() {
		DoorsDocument binder = getActiveBinder();
		return binder == null ? false : binder.isReadOnly();
	}



	/**
	 * 是否阅读视图
	 */
	public boolean isReadOnlyView() {
		return (viewMode == 0 || (is_split_control == 1 && viewMode == 2)) ? true
				: false;
	}


	/**
	 * 阅读视图不要处理按键事件 （阅读模式不需要处理按键事件--安卓）
	 * 
	 * @return
	 */
	public boolean isReadOnlyViewMode() {
		return (viewMode == 0) ? true : false;
	}


	/**
	 * 文档是否读取完毕
	 * 
	 * @return
	 */
	public boolean isReadfileEnd() {
		return readfileEnd;
	}


	public boolean isSaveAsPDFProcessing() {
		return isSaveasPdf; // choice: isSaveAsPDFProcessing was set by nothing; isSaveasPdf (read by nothing, isSaveasPdf() has no caller) is the flag FileHelper.saveXlsToPdf/saveXlsToPdfByImage raise with setSaveasPdf(true) at the start of the PDF export and clear at its end and on failure, which is the window this reader's caller (FillAttrKit image load: no background load during PDF export) asks about
	}


	public boolean isSaveasPdf() {
		return isSaveasPdf;
	}


	/**
	 * 是否正在存盘
	 * 
	 * @return
	 */
	public boolean isSavingFile() {
		return saveFile;
	}


	public boolean isScaleFlag() {
		return scaleFlag;
	}


	public boolean isShowSoftInput() {
		View decorView = activity.getWindow().getDecorView();
		int rootBottom = decorView.getHeight();
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int contentHeight = rect.height(); 
		int gap = rootBottom - contentHeight ;
		int j = rootBottom / 4;
		return gap > ( j);
	}


	public boolean isSignView() {
		return viewMode == 2;
	}


	/**
	 * 检查是否软键盘
	 * 
	 * @return
	 */
	public boolean isSoftInputPopup() {
		return (getHeight() < initialHeight) ? true : false;
	}


	/**
	 * 判断文档是否处于修订状态且修订不可见
	 */
	public boolean isTrackRevisions() {
		if (applicationType == 1) {
			// 判断是否开启修订
			Document2 document = ((EWord) ((WordProcessor) iControl).getView())
					.getDocument();
			if (document.isTrackRevisions()) {
				// 判断修订是否可见
				int mode = document.getRevisionViewMode();
				if (mode == 0) {
					return true;
				}
			}
		}
		return false;
	}

	
	/**
	 * Only sheets ask the formula bar; every other type returns false.
	 */
	public boolean isUsingFormulaBar() {

		if (applicationType == 0) {
			SheetView view = (SheetView) iControl.getView();
			return getMainControl().getFormulaBar()
					.getFormulaBarViewInteractive().isUsingFormulaBar();
		} else {
			return false;
		}
	}


	public boolean isWpFitScreenView() {
		if (applicationType == 1) {
			if (viewMode == 0) {
				return getWordProcessor().getEWord().isFitScreenView();
			}
		}
		return false;
	}


	/**
	 * Both the file read and the layout of the document view must be finished.
	 */
	public boolean isWpLayoutEnd() {
		boolean layoutEnd = false;
		if (iControl != null && iControl instanceof WordProcessor) {
			LayoutView layout = (LayoutView) WPManager.getIRoot2(
					((WordProcessor) iControl).getEWord().getDocument(), 10);
			if (layout != null) {
				DocumentView docview = (DocumentView) layout;
				if (isReadfileEnd() && docview.isLayoutFinished()) {
					layoutEnd = true;
				}
			}
		}
		return layoutEnd;
	}


	public boolean isWpReadOnlyView() {
		if (applicationType == 1) {
			if (viewMode == 0) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 调用文档结构，获取文档
	 */
	public void loadWpStructureText() {
		if (iControl != null) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getWPDocumentStructureText();
				}
			}, 1000);
		}

	}



	/**
	 * 信签保存
	 */
	public void manuscriptSaveComplete(String path) {
		if(openCallback!=null)
			openCallback.manuscriptSaveComplete(path);
	}


	/**
	 * 是否需要保存（文档的DoorsDocument model 是否有修改之处）
	 */
	public boolean needAlertSave() {
		boolean bChange = false;

		if (hasEnterEdit() && isReadfileEnd()) {
			DoorsDocument binder = activeBinder;
			if (binder != null
					&& (binder.isModified() || canUndo || canRedo
							|| isInkModify() || mPgCommentEdit)) {
				bChange = true;
			}
		}
		return bChange;
	}


	@Override
	public void onClick(View view) {

	}


	/**
	 * Marks the change so onSizeChanged resets its baseline. Word views in state type 28 return
	 * early. Sheets close tab bar popups. The phone presentation reader in read mode saves its
	 * position and is destroyed, and ConfigurationChanged, posted 10 ms later unless the
	 * long-picture view shows, rebuilds it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configurationChanged = true;
		if (applicationType == -1)
			return;

		if (getAppType() == 1) {
			if (iControl != null) {
				if (((EWord) iControl.getView()).getViewState().getType() == 28) {
					return;
				}
			}
		} else if (getAppType() == 0) {
			if (sheetTabBarPhone != null) {
				sheetTabBarPhone.onPopupDismissed();
			}
			if (sheetTabBarPadPro != null)
				sheetTabBarPadPro.onDismissPopup();
		} else if (getAppType() == 2) {
			if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
				if (viewMode == 0) {
					if (pgBrowserView != null) {
						pgBrowserView.stopScroller();
						savePgReadViewInfo();
						pgBrowserView.prepareConfigChange();
						pgBrowserView.dispose();
						viewContainer.removeView(pgBrowserView);
						pgBrowserView = null;
					}

				}
			}
		}

		if (isLongPicViewShow) {
			return;
		}

		postDelayed(new Runnable() {
			@Override
			public void run() {
				ConfigurationChanged();
			}
		},10);

	}


	/**
	 * Sheets accept a number above 0 and below the tab count and select the tab at number minus 1,
	 * so with 3 tabs the number 2 selects the second. Word processing scrolls to the top of page
	 * index pageNumber at the current zoom. Presentations take 1-based numbers.
	 */
	public void onConfirmForGoto(final int pageNumber) {
		int i;
		int type = applicationType;

		switch (type) {
			case 0:

				SheetView activeTable = getActiveTable();
				String[] sheetsName;

				if (activeTable == null) {
					return;
				}

				SheetTabBar sheetTabBar = activeTable.getSheetTabBar();
				sheetsName = sheetTabBar.getSheetsName();
				if (sheetsName == null) {
					return;
				}
				if (pageNumber > 0 && pageNumber < sheetsName.length)
					sheetTabBar.setActiveSheet(sheetsName[pageNumber - 1]);
				break;
			case 1:
				if (iControl == null) {
					return;
				}
				RectF[] pageInfos = getPageInfos();
				if (pageInfos == null)
					break;

				if(pageInfos.length > pageNumber) {
					STWord eWord = ((WordProcessor)iControl).getEWord();
					eWord.scrollTo(eWord.getScrollX(), (int)(pageInfos[pageNumber].top * eWord.getZoom()));
				}
				break;
			case 2:
				if (viewMode == 0) {
					if (SystemConfig.PHONE
							&& SystemConfig.PG_PHONE_BROWSER_VIEW) {
						if (pgBrowserView != null) {
							pgBrowserView.goToPage(pageNumber > 0 ? pageNumber	- 1 : 0);
						}
					} else {
						if (browserView != null && isReadOnlyView()) {
							browserView.setPageIndex((pageNumber > 0 ? pageNumber - 1 : 0));
						}
					}
				} else {
					i = pageNumber - 1;
					PUtilities.changeSlideNo(((PresentationView) iControl).getPresentation(), i);
				}
				break;
		}
	}


	@Override
	public void onCurrentPageIndex(int currentIndex) {

	}


	@Override
	public void onDocumentViewDisposed() {

	}


	@Override
	public void onDocumentViewNoteIndex(int index) {

	}


	@Override
	public void onDocumentViewPageLayout(int index) {

	}


	@Override
	public void onDocumentViewSingleTapConfirmed() {

	}


	/**
	 * 监听手指的离开事件，只读浏览模式下已读到文件末尾时通知应用
	 * */
	@Override
	public void onDocumentViewSingleTapUp() {
		if (getInstance().isReadOnlyViewMode() && isReadfileEnd()) {
				YozoApplication.getInstance().performActionFromApplication(441, false);
		}
	}


	/**
	 * In read mode, once reading has finished, dragging reports 441 with true to the application;
	 * the drag is always allowed.
	 */
	@Override
	public boolean onDragging(int dis) {
		if (getInstance().isReadOnlyViewMode() && isReadfileEnd()) {
			YozoApplication.getInstance().performActionFromApplication(441,true);
		}
		return true;
	}


	@Override
	public void onDraggingEnd() {

	}


	/**
	 * Toggles the clicked position in the long-picture selection and refreshes the adapter;
	 * nothing happens without an adapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		if (myAdapter != null) {
			if (selectLongPicList.contains(position)) {
				for (int i = 0; i < selectLongPicList.size(); i++) {
					if (selectLongPicList.get(i) == position) {
						selectLongPicList.remove(i);
					}
				}
			} else {
				selectLongPicList.add(position);
			}
			myAdapter.notifyDataSetChanged();
		}

	}


	/**
	 * Closes the copy and paste panel; 309 clears the pane selection and 310 commits a pending
	 * sheet rename. The result is false in every case.
	 */
	public boolean onLongClick(int actionId) {
		CopyPasteDialog.closeCopyPasteInstance();
		if (actionId == 309) {
			try {
				if(!iControl.unselect()){
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (actionId == 310) {
			SheetView activeTable = getActiveTable();
			if (activeTable != null) {
				SheetTabBar sheetTabBar = activeTable.getSheetTabBar();
				sheetTabBar.commitEdit();
			}
		}
		return false;
	}


	@Override
	public void onPageNumberDismiss() {

	}


	/**
	 * Restarts autosave. netFile stays true for new files, null paths, and paths that both lie
	 * under external storage and contain "mouldDownLoad"; any other existing file gives false.
	 */
	public void onSaveInstance() {
		if (mAutoSaveHandle != null) {
			boolean netFile = true;
			if(!isNewFile() && (openFilePath != null) && ((openFilePath.indexOf(Environment.getExternalStorageDirectory().getAbsolutePath()) < 0) ||
					(openFilePath.indexOf("mouldDownLoad") < 0))) {
				netFile = false;
			}
			mAutoSaveHandle.reStartNow(netFile, saveFile);
		}
	}



	@Override
	public void onScrolling(final int distance) {

	}


	@Override
	public void onScrollingStopped() {

	}


	/**
	 * Presentation readers with at least 10 pages report action 677 with true while scrolling away
	 * from the top or bottom.
	 */
	@Override
	public void onScrollingTopOrBottom(final boolean isTopOrBottom) {
		switch (applicationType) {
			case 2:
				if (browserKit != null
				&& browserKit.getPageSum() >= 10 && !isTopOrBottom) {
					YozoApplication.getInstance()
					.performActionFromApplication(
							677, true);
				}
				break;
		}
	}


	/**
	 * Keeps the baseline for keyboard detection: set on first layout, reset after a configuration
	 * change, and raised when the view grows, but never lowered, so a keyboard shrinking 1800 to
	 * 1100 still reads as popped up. Any pending page toast is cancelled.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(oldw == 0 && oldh == 0 && initialHeight == 0) {
			initialHeight = h;
		}

		if (configurationChanged) {
			initialHeight = h;
			configurationChanged = false;
		} else if (h > initialHeight) {//适应屏幕变大
			initialHeight = h;
		}

		Toast toast = null;
		if(toastRef != null) {
			toast = toastRef.get();
		}
		if (toast != null) {
			toast.cancel();
		}
		toastRef = null;
	}


	/**
	 * After dispose or without a document only 308 does anything, and it closes. Action 310 stops
	 * when the sheet tab rename cannot be committed.
	 */
	public void onToolBarClick(int actionId, Rect param) {
		if (closed || activeBinder == null) {
			if (actionId == 308) {
				try {
					closeApp();
				} catch (Exception e) {

				}
			}
			return;
		}
		CopyPasteDialog.closeCopyPasteInstance();
		if (actionId == 310) {
			SheetView activeTable = getActiveTable();
			if (activeTable != null) {
				SheetTabBar sheetTabBar = activeTable.getSheetTabBar();
				if (!sheetTabBar.commitEdit())
					return;

			}
		}
		switch (actionId) {
			// 320 plays presentations and toggles full screen for other types.
			case 320:
				if (applicationType == 2)
					playPG(true);
				else
					FullScreen();
				break;
				// 返回主界面
				case 308:
					if (isOA()) {
						SetReturnValue("Closed");
						closeApp();
					} else {
						if (shapeMediator != null) {
							shapeMediator.stopRubberWindow(false);
						}
						closeApp();
					}
				break;
			case 309:
				shapeMediator.stopRubberWindow(false);
				onLongClick(actionId);
				break;
			case 310:
				onLongClick(actionId);
				break;
				case 311:
					return;
				case 317:
					return;
				case 313:
					if (iControl.getView() instanceof SheetView) {
						if (((SheetView) iControl.getView()).getActiveSheet().isEditing()) {
							return;
						}
					}
					dialogHide();
				break;
				case 318:
					return;
				case 275:
					actionEvent(275, null);
					break;
				case 245:
					actionEvent(245, 0);
				break;
		}
	}


	/**
	 * Consumes every touch given to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}


	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}


	public void openDownloadFile(String path) {
		if (openCallback != null) {
			openCallback.openDownloadFile(path);
		}
	}



    /**
     * Opens a file. PDFs and unsupported extensions stop early; images post a message and stop.
     * Otherwise the type is detected or taken from the template, an autosave copy replaces the
     * path when one exists, a missing file shows a closing dialog, and FileReaderHandler reads the
     * file while its callbacks build the view and finish the open.
     */
    public void openFile(IYozoApplication.OpenCallback openCallback,
                         String fileToBeOpened, String markedPath, String autoSavePath, long logId,
                         boolean isLogCreate, int documentFlag, int viewType, String markText,
                         int markColor, int markTextSize, boolean isMarkLevel1,
                         boolean fastDocumentFlag) {
        this.hasBeginRead = true;
        this.openCallback = openCallback;

        // A PDF is handed to the application with action 499, but only when a callback was given.
        if (markedPath != null && markedPath.toLowerCase().endsWith(".pdf")) {
            if (openCallback != null) {
                openCallback.appViewCreated(applicationType, viewMode);
                YozoApplication.getInstance().performActionFromApplication(499,
                        markedPath);
                return;
            }
        }

        // A name that has a dot but neither an image nor a listed document extension gets a
        // dialog; OK finishes the activity, and dismissing closes the app and the callback's file.
        if (markedPath != null
                && !markedPath
                .toLowerCase()
                .matches(
                        "^.*?\\.(bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)$")
                && !markedPath
                .toLowerCase()
                .matches(
                        "^.*?\\.(doc|docx|dot|dotx|wps|wpt|xls|xlsx|xlt|xltx|et|ett|pps|ppsx|ppt|pptx|pot|potx|dps|dpt|uot|ofd|csv|txt|log|lrc|cpp|c|h|asm|s|java|asp|bat|bas|prg|cmd|dotm|docm|xml|pptm|potm|ppsm|ppsx|rtf|xlsm)$")
                && markedPath.contains(".")) {
            String message2 = String.format(getResources().getString(
                    R.string.a0000_w10177), markedPath);
            AlertDialog mFormatDlg = new AlertDialog.Builder(
                    getContext()).setTitle(
                    getResources().getString(R.string.a0000_prompt))
                    .setMessage(message2)
                    .setPositiveButton(
                            getResources().getString(R.string.a0000_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog1,
                                                    int whichButton) {
                                    activity.finish();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog1,
                                             int keyCode, KeyEvent event) {
                            return false;
                        }
                    }).create();
            mFormatDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    ProgressDialogUtil.Instance().dismissDlg();
                    closeApp();
                    if (MainApp.this.openCallback != null) {
                        MainApp.this.openCallback.closeFile();
                    }
                }
            });
            mFormatDlg.setCancelable(false);
            mFormatDlg.show();
            return;
        }
        // documentFlag is only the first guess; the steps below refine msFileType.
        this.msFileType = documentFlag;
        closed = false;
        openFilePath = markedPath;
        isNewFile = isLogCreate;
        if (markedPath != null
                && markedPath
                .toLowerCase()
                .matches(
                        "^.*?\\.(bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)$")) {
            // Image files post message 10000007, which the handler consumes, and the normal read
            // path is skipped.
            Message message = mainHandler.obtainMessage(
                    10000007, new Object[] { openCallback, markedPath });
            mainHandler.sendMessageDelayed(message, 400);
            return;
        }

        // A real document outside the office temp directory stops the temp cleanup service.
        int s = getFilePath().length();
        if (s > 5) {
            if (!getFilePath().startsWith(StoragePaths.officeTempDir)) {
                Intent intent = new Intent(activity, DeleteTempFile.class);
                activity.stopService(intent);
            }
        }

        boolean mIsPPTED = false;
        // New documents, and marked paths of one character or less, read from fileToBeOpened;
        // others read the marked path.
        File file = new File(isLogCreate || markedPath.length() <= 1 ? fileToBeOpened : markedPath);

        if (!isLogCreate) {
            // Detection result 24 is remembered for the reader, result 1 is checked again with the
            // parser, and documentFlag 0 forces code 4.
            this.msFileType = FileFormatUtil.detectFileType(file);
            if (msFileType == 24) {
                mIsPPTED = true;
            }
            if (this.msFileType == 1) {
                this.msFileType = FileFormatUtil.detectWithParser(file, false, false);
            }

            if (documentFlag == 0) {
                msFileType = 4;
            }
        } else {
            // New documents without a path use the default template of their type; the last three
            // letters of the path then decide the type, so "template/excel/03.xlt" gives 5.
            if (markedPath == null) {
                if (msFileType == 4) {
                    markedPath = "template/word/06.dot";
                } else if (msFileType == 5) {
                    markedPath = "template/excel/03.xlt";
                } else if (msFileType == 6) {
                    markedPath = "template/ppt/00.pot";
                }
            }
            if (markedPath != null) {
                int p = markedPath.length();
                String str = markedPath.substring(p - 3, p).toLowerCase();
                if ("doc".equals(str) || "dot".equals(str) || "txt".equals(str)) { // txt当做doc来用
                    msFileType = 4;
                } else if ("ppt".equals(str) || "pot".equals(str) || "pps".equals(str)) {
                    msFileType = 6;
                } else if ("xls".equals(str) || "xlt".equals(str)) {
                    msFileType = 5;
                }
            }
        }

        // 初始化视图
        initView();

        // 如果外部没有给定自动保存的路径，先检查是否存在自动保存的文件，然后载入自动保存的文件
        if (autoSavePath == null) {
            autoSavePath = AutoSaveHandle.getAutoSavePathByFilePath(
                    getContext(), markedPath);
            // 清除自动保存文件及相关路径的map
            if (autoSavePath != null) {
                AutoSaveHandle.deleteExitedAutoSaveFile(getContext(),
                        markedPath);
            }
        }

        // 如果找不到自动保存的文件，根据外部打开时间试试最后解决方案，找一下
        if (autoSavePath == null && logId > 0) {
            autoSavePath = AutoSaveHandle.getAutoSavePathByOpenFileTime(
                    getContext(), logId);
        }

        // 有自动保存的文件则新建不启动
        if (autoSavePath != null) {
            // An autosave copy means the document is not treated as new.
            isNewFile = false;
        }

        // 是否有自动保存文件
        if (autoSavePath != null && new File(autoSavePath).exists()) {
            markedPath = autoSavePath;
        }

        // 当不是新建的 而且文件不存在时
        if (!isNewFile && (markedPath == null || !new File(markedPath).exists())) {
            String message = getResources().getString(
                    R.string.a0000_wl_filenoexit);
            AlertDialog mFormatDlg = new AlertDialog.Builder(
                    getContext()).setTitle(
                    getResources().getString(R.string.a0000_prompt))
                    .setMessage(message)
                    .setPositiveButton(
                            getResources().getString(R.string.a0000_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog1,
                                                    int whichButton) {
                                    activity.finish();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog1,
                                             int keyCode, KeyEvent event) {
                            return false;
                        }
                    }).create();
            mFormatDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                    ProgressDialogUtil.Instance().dismissDlg();
                    closeApp();
                    if (MainApp.this.openCallback != null) {
                        MainApp.this.openCallback.closeFile();
                    }
                }
            });
            mFormatDlg.setCancelable(false);
            mFormatDlg.show();
            return;
        }

        // 初始化与文件相关的数据
        mFileReaderHandler = new FileReaderHandler(activity);
        final String autoSavePath1 = autoSavePath;
        final File openFile = file;
        final boolean markLevel12 = isMarkLevel1;
        final boolean isReadOnly2 = fastDocumentFlag;
        // Code 42 is passed instead of the detected type when detection gave 24.
        mFileReaderHandler.readFile(
                fileToBeOpened,
                markedPath,
                isNewFile,
                mIsPPTED == true ? 42 : msFileType,
                markText,
                markColor,
                markTextSize,
                isMarkLevel1,
                new FileReaderHandler.FileReadCallback() {
                    // Stores the binder. When an autosave copy was read, the binder is pointed at
                    // the original file so saves go there. A WordProcessor is made when the reader
                    // supplies a Document2, then createView runs, the callback hears of the view,
                    // ink binds to the mediator and a watermark is applied per type.
                    @Override
                    public ApplicationPane onCreateView(
                            DoorsDocument binder,
                            Document2 document) {
                        activeBinder = binder;
                        if (autoSavePath1 != null
                                && new File(autoSavePath1).exists()) {

                            activeBinder.setFilePath(openFile.getName());
                            activeBinder.getDocumentSaver().setFile(openFile);
                        }
                        WordProcessor app = null;
                        if (document != null) {
                            app = new WordProcessor(
                                    MainApp.this, document);
                        }
                        createView(app);

                        if (MainApp.this.openCallback != null) {
                            MainApp.this.openCallback.appViewCreated(applicationType,
                                    viewMode);
                        }
                        if (isfKit != null) {
							isfKit.bindMediator();
                        }
                        if (null != iControl) {
                            if (markText != null) {
                                if (applicationType == 1) {
                                    WordProcessor wp = (WordProcessor) iControl;
                                    STWord word = wp.getEWord();
                                    ActionManager ActionManager = (ActionManager) word
                                            .getActionManager();

                                    ActionManager.formatWaterMark(word,
                                            markText, ConstantPool.colorFromArgbInt(markColor),
                                            markTextSize, markLevel12);
                                } else if (applicationType == 2) {
                                    if (null != iControl) {
                                        SlideHelper.setSampleText(markText,
                                                ConstantPool.colorFromArgbInt(markColor), markTextSize,
                                                markLevel12);
                                    } else {
                                        SlideHelper.sampleReady = false;
                                    }

                                } else if (applicationType == 0) {
                                    String str = getMarkPath(markText,
                                            markTextSize, markColor);
                                    // getMarkPath returns an empty string on failure, so only a
                                    // real path is sent with action 506.
                                    if (str.length() > 1) {
                                        actionEvent(506, str);
                                    }
                                }
                            }

                        }
                        YozoApplication.getInstance()
                                .performActionFromApplication(597, null);
                        return iControl;
                    }

                    @Override
                    public void setFileType(int fileType) {
                        msFileType = fileType;
                    }

                    // Presentations refresh their slides, reading counts as unfinished again, and
                    // format 27 schedules the sheet event.
                    @Override
                    public void onModelUpdate(int activeSheetID) {
                        if (applicationType == 2) {
                            ((PresentationView) iControl)
                                    .getPresentation().refreshSlides();
                        }
                        readfileEnd = false;
                        if (msFileType == 27 &&
                                iControl != null ) {

                            fireEventSheetView(activeSheetID);
                        }

                    }

                    // Relayouts the word document while its layout is unfinished and clears the
                    // cached margins.
                    @Override
                    public void onRefreshLayout() {
                        if (null != iControl
                                && iControl instanceof WordProcessor) {
                            RootView root = (RootView) ContentTypeUtil
                                    .getManager()
                                    .getIRoot(
                                            ((WordProcessor) iControl)
                                                    .getEWord().getDocument(),
                                            10);
                            if (root != null) {
                                if (!((DocumentView) root).isLayoutFinished()) {
                                    ((WordProcessor) iControl)
                                            .getEWord().getUI().getBlockLayout()
                                            .relayout();
                                }
                                pageMargin = null;
                            }
                        }
                    }

                    // Finishes the open per type: presentations refresh and update the reader,
                    // word processing reads the outline and relayouts, and sheets reset the model
                    // flag (result 1 gives true, -1 false), mark every chart's first row attribute
                    // visible and shared, and show the region view.
                    @Override
                    public void onFileEnd(int result) {
                        if (applicationType == 2) {
                            ((PresentationView) iControl)
                                    .getPresentation().refreshSlides();
                            ProgressDialogUtil.Instance().dismissNewDlg();
                            if (!isEditView() && null != browserView) {
                                ((BrowserPgView) browserView).updateViewWhenReadEnd();
                            }

                        } else if (applicationType == 1) {
                            ProgressDialogUtil.Instance().dismissNewDlg();
                            if (null != iControl) {
                                WordProcessor wp = (WordProcessor) iControl;
                                final STWord word = wp.getEWord();
                                iControl.getView().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        getWPDocumentStructureText();
                                    }
                                });
                                word.getDocument().getAttributeStyleManager();
                                word.getDocument().getAttributeStyleManager()
                                        .getSectionMargin(word.getDocument().getSection(0L));
                                RootView root = (RootView) ContentTypeUtil
                                        .getManager()
                                        .getIRoot(
                                                ((WordProcessor) iControl)
                                                        .getEWord().getDocument(),
                                                10);
                                if (root != null) {
                                    DocumentView docView = (DocumentView) root;

                                    word.getUI().getBlockLayout()
                                            .relayout();
                                    pageMargin = null;
                                }
                            }
                        } else if (applicationType == 0) {
                            ProgressDialogUtil.Instance().dismissNewDlg();
                            SheetView view = (SheetView) iControl
                                    .getView();
                            if (result == 1) {
                                view.getModel().resetFlag(true);
                            } else if (result == -1) {
                                view.getModel().resetFlag(false);
                            }

                            EditModel model = (getActiveMediator() == null) ? null
                                    : getActiveMediator().getModel();
                            EditableObject[] objs = (model == null) ? null
                                    : model.getAllObjects(false);
                            if (null != objs) {
                                for (int i = 0; i < objs.length; i++) {
                                    if (objs[i] != null) {
                                        Object value = objs[i].getDataObject();
                                        if (value instanceof emo.chart.attr.ChartObject) {
                                            VChart chart = ((emo.chart.attr.ChartObject) value)
                                                    .getChart();
                                            if (null != chart) {
                                                Object attr = chart.isheet.getRow(
                                                        chart.chartIndex)[0];
                                                if (attr instanceof ShapeStyleAttr) {
                                                    ShapeStyleAttr attrbute = (ShapeStyleAttr) attr;
                                                    attrbute.setVisible(true);
                                                    attrbute.setShared(true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            view.showRegionView();
                            fireEventSheetView(view.getActiveSheetViewID());
                        }

                        boolean needClear = false;
                        if (MainApp.this.openCallback != null) {
                            // 2、3 进入模式 2；1、4 进入编辑模式 1；其余为 0
                            viewMode = viewType == 2
                                    || viewType == 3 ? 2
                                    : viewType == 1
                                    || viewType == 4 ? 1
                                    : 0;
                            enterEdit = enterEdit
								|| viewMode == 1;
                            // When an autosave copy was opened, it replaces the original file: the
                            // original is deleted, the copy is written into its place and deleted,
                            // the binder is pointed at the original path, and edit mode is forced.
                            // A path containing CACHE_PATH after its start is marked as a cache
                            // file.
                            if (autoSavePath1 != null
                                    && new File(autoSavePath1).exists()) {

                                openFile.delete();
                                File autoSaveFile = new File(
                                        autoSavePath1);
                                try {
                                    FileHelper.createFile(
                                            new FileInputStream(autoSaveFile),
                                            openFile);
                                    autoSaveFile.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                activeBinder.setFilePath(openFile.getPath());
                                activeBinder.getDocumentSaver().setFile(openFile);
                                if (openFile.getPath().indexOf(
                                        SystemConfig.CACHE_PATH) > 0) {
                                    activeBinder.markCacheFile();
                                    needClear = true;
                                }
                                viewMode = 1;
                                enterEdit = true;
                            } else if (openFile != null) {
                                File openFile1 = openFile;
                                if (openFile1.exists()) {
                                    openFile.getPath().contains(StoragePaths.relativeManuscriptDir);
                                }
                            }

                            MainApp.this.openCallback.openCompleted(applicationType);
                            // Existing files opened in edit mode send the edit action of their
                            // type: 433, 453 or 337.
                            if (!isNewFile()) {
                                if (viewMode == 1) {
                                    if (applicationType == 1) {
                                        actionEvent(433, null);
                                    } else if (applicationType == 2) {
                                        actionEvent(453, null);
                                    } else if (applicationType == 0) {
                                        actionEvent(337, null);
                                    }
                                }
                            }
                        }

                        // Cache files count as read at once; others reset the binder flag now and
                        // again two seconds later, when readfileEnd becomes true.
                        boolean openSecondTime = false;
                        if (needClear) {
                            openSecondTime = true;
                        } else {
                            FileHelper.resetFlag(activeBinder);
                            MainApp.this.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    readfileEnd = true;
                                    FileHelper.resetFlag(activeBinder);
                                }
                            }, 2000);
                        }
                        if (openSecondTime) {
                            readfileEnd = true;
                        }

                        if (mListenerFileOpen != null) {
							mListenerFileOpen.onInitUI();
                        }
                    }

                    @Override
                    public void onFileClose() {
                        ProgressDialogUtil.Instance().dismissDlg();
                        if (MainApp.this.openCallback != null) {
                            MainApp.this.openCallback.closeFile();
                        }
                    }

                    // Reports the fastDocumentFlag given to openFile.
                    @Override
                    public boolean isReadOnlyStartType() {
                        return isReadOnly2;
                    }
                });
    }


    /**
     * The argument is ignored; only sign mode dispatches ink into the document.
     */
    public void packSolidObject(boolean isSaveNormalDoc) {
        if (viewMode == 2) {
            isfKit.dispatchByType();
        }
    }


    public void perDispose() {
        willDispose = true;
    }


    /**
     * Moves whichever reader exists; the presentation reader changes only when its index differs.
     */
    public void pgJumpToPage(int index) {
        if (null != pgBrowserView) {
            pgBrowserView.goToPage(index);
        }

        if (null != browserView
                && index != browserView.getPageIndex()) {
            browserView.setPageIndex(index);
        }
    }


    public void playPG(boolean isShowLoad) {
        playPG(isShowLoad, 3);
    }


    /**
     * On phones in read mode the edit model first takes the reader's page, so the show starts
     * there. Without slides nothing happens; otherwise full screen and play flags are set, the
     * display is measured and the show starts with the given action.
     */
    public void playPG(boolean isShowLoad, int action) {
        if(SystemConfig.PHONE && (SystemConfig.PG_PHONE_BROWSER_VIEW) &&
                (viewMode == 0)){
            if (pgBrowserView != null && pgBrowserView.isShown()) {
                int index = pgBrowserView.getPageToGoTo(false);
                setPresentationIndex(index);
            }
        }
        if (((PresentationView) activeView).getPresentation().getSlideCount() == 0) {
            return;
        }

        fullScreen = true;
        pgPlay = true;
        Display mDisplay = ((WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        iWidth = mDisplay.getWidth();
        iHeight = mDisplay.getHeight();
        ((PresentationView) activeView).startShow2(action, isShowLoad);
    }


    /**
     * 前往上一个或下一个修订
     */
    public void preOnextRevision(int action) {
        if (iControl.getView() instanceof EWord) {
            ((EWord) iControl.getView()).stopCaret();
            actionEvent(471, action);
        }
    }


    /**
     * Shows the document with revision view mode 1 and keeps tracking on only in OA mode with a
     * status above 1. 50 ms later the page width is fitted again and the scroll scaled to match:
     * at 200% and scroll 4000 with a fit of 100, the new scroll is 2000.
     */
    public void quitRevise() {
        if (applicationType == 1) {
            final EWord word = (EWord) (iControl
                    .getView());
            Document2 document = word.getDocument();
            document.setRevisionViewMode(1);
            document.setTrackRevisions(isOA() && reviseStatus > 1);
            word.startViewEvent();
            word.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float value = ContentTypeUtil.getManager().getCurrentViweZoom(word) * 100.0F;
                    float tempScrollY = word.getScrollY();
                    // 回到缩放到页宽状态
                    float fitZoomValue = getWpFitZoom(true);
                    actionEvent(13, fitZoomValue);
                    word.setScrollY((int) (tempScrollY
                            / value * fitZoomValue));
                }
            }, 50);

        }
    }


    /**
     * A null servicer removes the entry and returns the one removed; otherwise the servicer is
     * stored and returned.
     */
    public Object registerService(Object id, Object servicer) {
        if (servicer == null) {
            return serviceTable.remove(id);
        }
        serviceTable.put(id, servicer);
        return servicer;
    }


    /**
     * The parent of this view must be a RelativeLayout.
     */
    public void removeZoomValueView() {
        if (tv != null) {
            ((RelativeLayout) getInstance().getParent())
                    .removeView(tv);
            tv = null;
        }
    }


    /**
     * Measures the display and orders the sizes by orientation, so a 1080 x 1920 report in
     * landscape becomes 1920 x 1080. An ink rubber window is stopped first. A pane gets the size
     * as action 12; with no pane, an OFD reader leaves sign mode and is rebuilt.
     */
    public void resizeView() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        iWidth = mDisplay.getWidth();
        iHeight = mDisplay.getHeight();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            int tempWidth = Math.max(iWidth, iHeight);
            iHeight = Math.min(iWidth, iHeight);
            iWidth = tempWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int tempWidth = Math.max(iHeight, iWidth);
            iWidth = Math.min(iHeight, iWidth);
            iHeight = tempWidth;
        }

        viewHeight = isFullScreen() ? iHeight : iHeight - toolbarHeight - getStatusBarHeight();

        // 判断ink窗口
        if (null != shapeMediator) {
            if (shapeMediator.getView().isInkMark()) {
                shapeMediator.stopRubberWindow();
            }
        }

        if (null != iControl) {
            iControl.actionEvent(12,
                    new int[]{iWidth, viewHeight});
        } else if (ofdDocumentView != null) {
            if (isSignView()) {
                actionEvent(411, null);
            }

            viewContainer.removeView(ofdDocumentView);
            createOfdView();
        }
    }


    public void saveMsAs(boolean skipReSaveTip, String path) {
        saveWriteData(skipReSaveTip, path, null);
    }


    /**
     * Writes only when the target path differs, changes need saving, a Word-to-PDF export is asked
     * for or a sheet was switched; otherwise it only reports the save. Sheet editing stops first
     * and word selections are cleared. History is marked clean for every target except such a PDF.
     */
    public void saveWriteData(boolean skipReSaveTip, String fPath, String type) {
        SheetView activeTable = getActiveTable();
        if (getAppType() == 0 && activeTable != null && activeTable.isEditing()) {
            activeTable.stopEditing();
        }
        if (getAppType() == 1) {
            getActiveMediator().deSelectAll();
        }
        if (fPath != null && !fPath.equals(getFilePath()) || needAlertSave()
                || SystemConfig.WORD_SAVEAS_PDF && fPath.endsWith(".pdf") || isSwitchSheet) {
            if (!SystemConfig.WORD_SAVEAS_PDF || !fPath.endsWith(".pdf")) {
                updateUndo(false);
            }
            saveFile = true;
            isAutoSaving = false;
            new FileWriterHandler(activity, getActivePane())
                    .writeFile(getActiveBinder(), skipReSaveTip, fPath, getFilePath(), isEditView(),
                    new FileWriterHandler.FileWriteCallback() {
                // The writer asks to save again to a chosen file, which repeats the save there.
                @Override
                public void onReSave(File file, boolean skipTip) {
                    saveMsAs(skipTip, file.getPath());
                }

                @Override
                public void onSaveError() {}

                // On success the dialog closes, the link broadcast is sent and
                // afterSaveForReadView runs. A PDF target only reports the path. Other targets
                // take their type from the new name, mark the binder clean, and then either close
                // (asking the application with 435) or refresh status and flags.
                @Override
                public void onSaveFileEnd(File file, DoorsDocument binder, boolean closeAfterSave) {
                    ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                    WeLinkUtil.sendWeLinkAndEncrypt(getContext(), fPath, type);
                    afterSaveForReadView();
                    if (SystemConfig.WORD_SAVEAS_PDF && file.getPath() != null && file.getPath().endsWith(".pdf")) {
                        YozoApplication.getInstance().performActionFromApplication(450, fPath);
                        YozoApplication.getInstance().saveCallback(file.getPath());
                    } else {
                        if (file != null) {
                            String name = file.getName();
                            msFileType = getFileTypeByName(name);
                        }
                        binder.setDirty(false);
                        if (closeAfterSave) {
                            if (WeLinkUtil.isWeLinkFile(fPath)) {
                                YozoApplication.getInstance().performActionFromApplication(436, null);
                            }
                            if (getUploadURL() != null) {
                                getUploadURL().length();
                            }
                            YozoApplication.getInstance().performActionFromApplication(435, null);
                        } else {
                            showSaveHandle();
                            updateStatus();
                            FileHelper.resetFlag(binder);
                        }
                        YozoApplication.getInstance().performActionFromApplication(439, null);
                        YozoApplication.getInstance().performActionFromApplication(449, null);
                        YozoApplication.getInstance().saveCallback(fPath);
                    }
                    saveFile = false;
                }
            });
        } else {
            // Nothing to write: only a non-after-saved broadcast is sent, and link files also send
            // action 436.
            if (type != null && !"cn.wps.moffice.broadcast.AfterSaved".equals(type)) {
                WeLinkUtil.sendWeLinkAndEncrypt(getContext(), fPath, type);
            }
            showSaveHandle();
            YozoApplication.getInstance().performActionFromApplication(449, null);
            if (WeLinkUtil.isWeLinkFile(fPath) && !"cn.wps.moffice.broadcast.AfterSaved".equals(type)) {
                YozoApplication.getInstance().performActionFromApplication(436, null);
            }
            YozoApplication.getInstance().saveCallback(getFilePath());
        }
    }


    /**
     * Does not scroll this container; word views and the active table scroll instead, and other
     * types ignore the call.
     */
    @Override
    public void scrollTo(int scrollX, int scrollY) {
        if (iControl.getView() instanceof EWord) {
            ((EWord) iControl.getView()).scrollTo(scrollX, scrollY);
        } else if (applicationType == 0) {
            getActiveTable().scrollTo(scrollX, scrollY);
        }
    }


    public void scrollView() {
        if (openCallback != null) {
            openCallback.scrollView();
            higgLightFlag = false;
        }
    }


    public void sendMail() {
        sendFileName = null;
    }


    public void setAutoSaving(boolean autoSaving) {
        isAutoSaving = autoSaving;
    }


    public void setCDKey1(String key) {
        CDKey1 = key;
    }


    public void setCDKey2(String key) {
        CDKey2 = key;
    }


    public void setFullScreen(boolean flag) {
        fullScreen = flag;
    }


    /**
     * Offsets are relative to the start of the paragraph view at pageIndex: with a start of 1200,
     * start 5 and end 12 highlight 1205 to 1212.
     */
    public void setHigLight(int pageIndex, int start, int end) {
        if (iControl.getView() instanceof EWord) {
            higgLightFlag = true;

            EWord view = (EWord) iControl.getView();

            ParagraphView root = ViewUtil.findViewByIndex2(view, pageIndex, false);
            if (root == null) return;
            long paraStart = root.getStartOffset(view.getDocument());
            view.setHiggLight(start + paraStart, paraStart + end);
            view.invalidate();
        }
    }


    public void setIsOA(boolean isOa) {
        this.isOA = isOa;
    }


    public void setUploadURL(String str) {
        uploadURL = str;
    }


    /**
     * The flag is ignored; the page width is always fitted.
     */
    public void setViewFitPage(int flag) {
        short zoom = getWpFitZoom(true);
        actionEvent(13, (float) zoom);
    }


    /**
     * A presentation reader also reports the new zoom to the application with action 13.
     */
    public void setZoomValue(int newValue) {
        if (browserView != null) {
            browserView.setZoomValue(newValue);
        }
        if (browserView instanceof BrowserPgView) {
            YozoApplication.getInstance().performActionFromApplication(13, newValue);
        }
    }


    public void share(String type) {
        YozoApplication.getInstance().performActionFromApplication(460, type);
    }


    /**
     * @return 如果文档中有工作表被保护，返回true;否则。false.
     */
    public boolean sheetIsProtect() {
        if (applicationType == 0) {
            SheetView view = getActiveTable();
            if (view != null) {
                boolean sheetProtect = false;
                Workbook book = view.getModel();
                int[] sheets = book.getSheetIDArray();
                for (int i = 0; i < sheets.length; i++) {
                    sheetProtect = book.getSheet(sheets[i]).isProtected();
                    if (sheetProtect) {
                        break;
                    }
                }
                return sheetProtect;
            }
        }
        return false;
    }


    /**
     * Same sizing as resizeView with extra height subtracted, for example for a bar; it returns at
     * once without a pane.
     */
    public void resizeView(int offsetHeight) {
        if (iControl == null) {
            return;
        }
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        iWidth = display.getWidth();
        iHeight = display.getHeight();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int tempWidth = Math.max(iWidth, iHeight);
            iHeight = Math.min(iWidth, iHeight);
            iWidth = tempWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int tempHeight = Math.max(iHeight, iWidth);
            iWidth = Math.min(iHeight, iWidth);
            iHeight = tempHeight;
        }
        if (isFullScreen()) {
            viewHeight = iHeight;
        } else {
            viewHeight = iHeight - toolbarHeight - getStatusBarHeight() - offsetHeight;
        }

        if (shapeMediator != null && shapeMediator.getView().isInkMark()) {
            shapeMediator.stopRubberWindow();
        }
        int[] locationWHInfo = new int[]{iWidth, viewHeight};
        iControl.actionEvent(12, locationWHInfo);
    }


    /**
     * Ignored while the reader is creating the view; otherwise the dialog closes, reading stops
     * and the callback closes the file.
     */
    public void setOpenDialogFlag(Dialog dialog, boolean flag) {
        if (mFileReaderHandler != null && mFileReaderHandler.isCreatingView()) {
            return;
        }
        dialog.dismiss();
        openDialogFlag = flag;
        if (mFileReaderHandler != null) {
            mFileReaderHandler.dispose();
            mFileReaderHandler = null;
        }
        if (openCallback != null) {
            openCallback.closeFile();
        }
    }


    public void setPGIsfList() {
        if (isSignView()) {
            isfKit.getSession().setCurrentObjects((List) pview.getPresentation().getCurrentSlide().getElements()); // the slide's kept ink list, which InkController.applyPageObjects reads back to add the strokes as ink shapes
        }
    }


    /**
     * Replaces the cached rectangle with one sized width by height at the origin.
     */
    public void setPGPlayRectangle(int width, int height) {
        pgPlayRectangle = new ae(0, 0, (width), (height));
    }


    /**
     * Word processing fits the page width, applied only when the result lies between 30 and 300:
     * 1080 px over a 900 px page gives "120%". Presentations turn on auto-fit and apply the zoom
     * to the reader through message 10000002 200 ms later.
     */
    public void setPG_WPFitScreen() {
        if (iControl == null) {
            return;
        } else if (applicationType == 1) {
            iWidth = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            float[] pageMargin = (float[]) iControl.getActionValue(76);
            EWord eword = (EWord) ((WordProcessor) iControl).getView();
            float right = (float) (pageMargin[0] * MeasureUtil.pixelsPerCm);
            ((TrackHandler) (eword.getDocument().getHandler(22))).getTrackerFind().reset();
            float fitWidth = right + ViewUtil.wordWidth(eword.getDocument(),
                    null, right, (float) (pageMargin[4] * MeasureUtil.pixelsPerCm),
                    (float) (pageMargin[5] * MeasureUtil.pixelsPerCm), eword);
            float wpZoom = iWidth * 100 / fitWidth;
            if (wpZoom >= 30 && wpZoom <= 300) {
                ContentTypeUtil.getManager().setZoomData(eword, Math.round(wpZoom) + "%");
            }
        } else if (applicationType == 2) {
            ((PresentationView) iControl.getView()).getNormalView().getSlideView().setAutoFitScale(true);
            mainHandler.sendEmptyMessageDelayed(10000002, 200);
        }
    }


    /**
     * Reuses the weakly held toast when it is still alive and places it at the top-left of this
     * view's visible area.
     */
    public void setPageNum(String text) {
        Toast toast = toastRef != null ? toastRef.get() : null;
        if (toast == null) {
            toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
            toastRef = new WeakReference<Toast>(toast);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        getGlobalVisibleRect(vRect);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, vRect.left, vRect.top);
    }


    public void setPgCommentEdit(boolean pgCommentEdit) {
        mPgCommentEdit = pgCommentEdit;
    }


    /**
     * Turns tracking on. Style 0 stays 0 and 2 becomes view mode 1; other non-negative values are
     * used as they are, and a negative style leaves the view mode alone. The page width is fitted
     * again 50 ms later with the scroll scaled to the new zoom.
     */
    public void setReviseStatus(int style) {
        if (applicationType == 1) {
            final EWord word = (EWord) ((WordProcessor) iControl).getView();
            Document2 wpDoc = word.getDocument();
            wpDoc.setTrackRevisions(true);
            if (style >= 0) {
                if (style == 0) {
                    style = 0;
                } else if (style == 2) {
                    style = 1;
                }
                wpDoc.setRevisionViewMode(style);
            }
            word.startViewEvent();
            word.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float oldzoom = (float) (ContentTypeUtil.getManager().getCurrentViweZoom(word) * 100f);
                    float y = word.getScrollY();
                    float zoom = getWpFitZoom(true);
                    actionEvent(13, (float) zoom);
                    y = y / oldzoom * zoom;
                    word.setScrollY((int) y);
                }
            }, 50);
        }

    }


    public void setHmScanToApp(boolean hmScanToApp) {
        isHmScanToApp = hmScanToApp;
    }


    public void setHmConnect(boolean hmConnect) {
        isHmConnect = hmConnect;
    }


    public void setSStoPdfType(int type) {
        this.SStoPdfType = type;
    }


    public void setSaveasPdf(boolean saveasPdf) {
        isSaveasPdf = saveasPdf;
    }


    /**
     * True swaps the reader for the edit view: the phone reader saves its place and is destroyed,
     * the edit view gets a new gesture proxy, the outline and slide refresh, and the phone edit
     * view returns to the saved page. False swaps back: the phone reader is rebuilt at the saved
     * page unless one is already showing in read mode; other devices get a new reader at 100%
     * whose page is set after layout.
     */
    public void setSwitchPgView(boolean isEdit) {
        if (isEdit) {
            viewContainer.removeView(pview);

            if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
                if (pgBrowserView != null) {
                    // 停止 slidescroller
                    pgBrowserView.stopScroller();
                    savePgReadViewInfo();
                    pgBrowserView.prepareConfigChange();
                    pgBrowserView.dispose();
                    viewContainer.removeView(pgBrowserView);
                    pgBrowserView = null;
                }
            } else {
                viewContainer.removeView((BrowserPgView) browserView);
            }

            viewContainer.addView(pview, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
            setupScaleMotionProxy((FrameLayout) pview.findViewById(R.id.a0000_view_id_pg_slide_container),
                    pview.getNormalView().getSlideView());
            Slide slide = pview.getPresentation().getCurrentSlide();
            pview.getNormalView().getOutlineView().rebuildChildren();
            pview.getNormalView().setAddButtonState(true);
            if (slide != null) {
                slide.refreshView();
            }
            if (browserView != null) {
                browserView.dispose();
                browserView = null;
            }

            Object value = YozoApplication.getInstance().requestValueFromApplication(622);
            if (value != null && (boolean) value) {
                pview.getNormalView().showPlayView();
            }
            if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
                scrollViewToPositionPG();
            }
            viewMode = 1;
            enterEdit = true;
        } else {
            if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
                savePgEditViewInfo();
            }
            viewContainer.removeView(pview);
            if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
                if (pgBrowserView != null && pgBrowserView.isShown() && viewMode == 0)
                    return;
                BrowserKit browserKit = getBrowserKit();
                ZoomModel pgzoomModel = new ZoomModel();
                pgBrowserView = new PGDocumentView(getContext(), MainApp.this, pgzoomModel, browserKit);
                viewContainer.addView(pgBrowserView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                pgBrowserView.goToPage(pgViewPositionInfo.getPage(), pgViewPositionInfo.getPageXDistance(), pgViewPositionInfo.getPageYDistance());
                pgBrowserView.doConfigurationChangedInit();
            } else {
                viewContainer.removeView((BrowserPgView) browserView);
                if (browserView != null) {
                    browserView.dispose();
                    browserView = null;
                }
                if (browserKit == null) {
                    browserKit = new BrowserKit(iControl);
                }
                if (browserView == null) {
                    browserView = new BrowserPgView(activity, browserKit);
                }
                browserView.setZoomValue(100);
                viewContainer.addView((BrowserPgView) browserView);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (browserView != null) {
                            // Posted so the page is set after the new reader has been attached and
                            // laid out.
                            browserView.setPageIndex(pview.getManager().getCurrentView().getOpenIndex());
                        }
                    }
                });
            }
            viewMode = 0;
        }
    }


    public void setScaleFlag(boolean flag) {
        scaleFlag = flag;
    }


    public void setScrollFlag(boolean scrollFlag) {
        this.scrollFlag = scrollFlag;
    }


    /**
     * Zeroes margin entries 2 to 5 and applies them with pageSetup before setting the font size on
     * style 0; margins first, then size.
     */
    public void setStyleFontsize(float fontSize) {
        if (iControl != null) {
            View view = iControl.getView();
            if (view != null && view instanceof EWord) {
                EWord word = (EWord) view;
                float[] margins = PageSetupUtil.getPageMargins(word);
                margins[2] = 0;
                margins[3] = 0;
                margins[4] = 0;
                margins[5] = 0;

                //先修改边距
                Object[] param = new Object[]{margins};
                ((ActionManager) word.getActionManager()).pageSetup(word, param);
                //再修改字号
                STAttrStyleManager style = word.getDocument().getAttributeStyleManager();
                SimpleAttributeSet attr = new SimpleAttributeSet();
                style.setFontSize(attr, fontSize);
                style.updateStyle(0, attr, null);
            }
        }
    }


    public void setTitleIndex(int pageFlag) {
        titleIndex = pageFlag;
    }


    public void setMyAdapter(MyAdapter adapter) {
        this.myAdapter = adapter;
    }


    public void setODoc(ODocument oDoc) {
        this.oDoc = oDoc;
    }


    public void setOnFileOpenListener(OnFileOpen listener) {
        this.mListenerFileOpen = listener;
    }


    public void setSelectLongPicList(List<Integer> selectLongPicList) {
        this.selectLongPicList = selectLongPicList;
    }


    /**
     * Selects every page or slide position from 0 up to the count minus 1.
     */
    public void selectAllLongPic() {
        if (selectLongPicList.size() != 0) {
            selectLongPicList.clear();
        }
        if (getAppType() == 2) {
            for (int i = 0; i < getSlideCount(); i++) {
                selectLongPicList.add(i);
            }
        } else if (getAppType() == 1) {
            for (int i = 0; i < getPageCount(); i++) {
                selectLongPicList.add(i);
            }
        }
    }


    /**
     * Writes the bitmap as PNG, which ignores the quality value 90. On failure the partial file is
     * deleted and false returned; on success the file is appended to lst.
     */
    public boolean saveImgToDisk(final String url, final Bitmap bmp, ArrayList<File> lst) {
        File imgFile = getImageFileName(url);
        if (imgFile == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            imgFile.delete();
            return false;
        }
        lst.add(imgFile);
        return true;
    }


    public void setLongPicViewShow(boolean longPicShow) {
        isLongPicViewShow = longPicShow;
    }


    public void setNoThreadLoadImage(boolean threadLoadImage) {
        this.noThreadLoadImage = threadLoadImage;
    }


    public void setExportSingleImg(boolean isExportSingleImg) {
        this.isExportSingleImg = isExportSingleImg;
    }


    /**
     * Showing the chart data bar hides the formula bar and the tab bar's add or more button and
     * shows the shadow. Hiding reverses this and reports action 564 with true only when the bar
     * was visible.
     */
    public void showChartDataChoiceView(boolean isShow) {
        formulaToolbarContainer.setVisibility(isShow ? GONE : VISIBLE);
        if (isShow) {
            if (choiceDataSource != null) {
                choiceDataSource.reset();
            }
            rl_chart_datasource_bar.setVisibility(VISIBLE);
            YozoApplication.getInstance().performActionFromApplication(564, false);
            if (SystemConfig.DESK) {
                ((View) sheetTabBarPadPro.getView().findViewById(R.id.imageView_add)).setVisibility(GONE);
            } else if (SystemConfig.PHONE) {
                ((View) sheetTabBarPhone.getRootView().findViewById(R.id.yozo_ss_sheet_iv_more)).setVisibility(GONE);
            }
            view_sheet_shadow.setVisibility(VISIBLE);
        } else {
            if (rl_chart_datasource_bar.getVisibility() == VISIBLE) {
                rl_chart_datasource_bar.setVisibility(GONE);
                YozoApplication.getInstance().performActionFromApplication(564, true);
            }
            if (SystemConfig.DESK) {
                ((View) sheetTabBarPadPro.getView().findViewById(R.id.imageView_add)).setVisibility(VISIBLE);
            } else if (SystemConfig.PHONE) {
                ((View) sheetTabBarPhone.getRootView().findViewById(R.id.yozo_ss_sheet_iv_more)).setVisibility(VISIBLE);
            }
            view_sheet_shadow.setVisibility(GONE);
        }
    }


    /**
     * Word processing in read mode opens the dialog over the reader and sets the scroll flag; edit
     * mode and presentations open it plainly.
     */
    public void showGotoPageDialog() {
        if (applicationType == 1 || applicationType == 2) {
            if (!isEditView() && !(applicationType == 2)) {
                setScrollFlag(true);
                FastPositioningDialog fastPositioningDialog = new FastPositioningDialog(activity);
                fastPositioningDialog.showPositionedDialog(browserView);
            } else {
                FastPositioningDialog fastPositioningDialog = new FastPositioningDialog(activity);
                fastPositioningDialog.showPositionedDialog();
            }
        }
    }

//搜索高亮默认为false

    public boolean showHiggLight() {
        return higgLightFlag;
    }


    /**
     * After a save the document is no longer new, and the reader's ink modified flag is cleared.
     * In OA mode the progress dialog closes, and the app closes when returnValue is "Submit".
     */
    public void showSaveHandle() {
        isNewFile = false;
        if (browserView != null) {
            browserView.setInkModifyFlag(false);

        }
        if (null != sendFileName) {
            //发送邮件
            sendMail();
        }
        //oa保存回来,关闭进度条
        if (isOA()) {
            ProgressDialogUtil.Instance().dismissDlg();

            if (returnValue == "Submit") {
                //关闭应用
                closeApp();
            }
        }


    }


    /**
     * True shows the tab bar, shadow and bottom frame; false hides the phone tab bar. The phone
     * bar's more button refreshes in both cases.
     */
    public void showSheetTabBar(boolean isResume) {
        if (isResume) {
            rl_sheet_bar.setVisibility(View.VISIBLE);

            view_sheet_shadow.setVisibility(View.VISIBLE);

            rl_frame_bottom.setVisibility(View.VISIBLE);
        } else {
            hideSheetTabBar();
        }

        if (sheetTabBarPhone != null) {
            sheetTabBarPhone.refreshMoreButton();
        }
    }


    /**
     * Shows the pane's zoom as a label in a toast; the pane must answer action 13 with an Integer.
     */
    public void showZoomLayout() {
        setPageNum(getZoom((Integer) getActionValue(13)));
    }


    /**
     * Creates a 70 by 40 dp label once and centres it in the parent RelativeLayout; removing and
     * adding it again puts it on top of the other children.
     */
    public void showZoomValueView(String zoomValue) {
        if (tv == null) {
            tv = new TextView(getContext());
            tv.setBackgroundResource(R.drawable.yozo_ui_object_rotate_message_background);
            tv.setTextColor(0xffffffff);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setHeight(Utils.dip2px(getContext(), 40));
            tv.setWidth(Utils.dip2px(getContext(), 70));
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv.setLayoutParams(rl);
        }
        tv.setText(zoomValue);
        if (null != tv) {
            ((RelativeLayout) getInstance().getParent()).removeView(tv);
            ((RelativeLayout) getInstance().getParent()).addView(tv);
        }
        tv.bringToFront();
    }


    /**
     * Moves the presentation reader one page within the slide count, then reports the reader's
     * zoom percent to the application.
     */
    public void skipPage(boolean isNext) {
        if (applicationType == 2 && isReadOnlyView()) {
            int pageCount = pview.getManager().getModel().getSlideCount();
            int pageIndex = browserView.getPageIndex();
            if (isNext) {
                if (++pageIndex < pageCount) {
                    browserView.setPageIndex(pageIndex);
                }
            } else if (pageIndex > 0) {
                pageIndex--;
                browserView.setPageIndex(pageIndex);
            }
            YozoApplication.getInstance().performActionFromApplication(13, Math.round(browserView.getZoomValue() * 100));
        }
    }


    /**
     * Derives applicationType from msFileType: 5, 27 and 24 are sheets, 4, 28, 32 and 7 word
     * processing, 6 and 29 presentations, 8 gives 4 and 38 gives 38. A new view starts with no
     * undo or redo.
     */
    void updateStatus() {
        applicationType = (msFileType == 5
                || msFileType == 27 || msFileType == 24) ? 0
                : ((msFileType == 4
                || msFileType == 28
                || msFileType == 32
                || msFileType == 7) ? 1
                : (msFileType == 6 || msFileType == 29) ? 2 : -1);
        if (msFileType == 8) {
            applicationType = 4;
        }
        if (msFileType == 38) {
            applicationType = 38;
        }
        canRedo = false;
        canUndo = false;
    }


    /**
     * Counts the call and reports whether saving makes sense, then copies undo and redo from the
     * manager. The second posted runnable reads those fields when it runs, so it reports the
     * newest values.
     */
    public void updateUndo(final UndoManager undoManager) {
        if (null != undoManager) {
            undoCount++;
            final boolean canSave = undoManager.canUndo() || undoManager.canRedo() || canUndo || canRedo;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 在主线程中执行
                    YozoApplication.getInstance().performActionFromApplication(2, canSave);
                }
            });

            canUndo = undoManager.canUndo();
            canRedo = undoManager.canRedo();
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // 在主线程中执行
                    YozoApplication.getInstance().performActionFromApplication(34, canUndo);
                    YozoApplication.getInstance().performActionFromApplication(35, canRedo);
                }
            });

        }
    }


    public void updateUndo(boolean canSave) {
        updateUndo(canSave, false);
    }


    /**
     * Sets both undo and redo to canSave. The document is only ever marked dirty here, never
     * clean: with everything false nothing changes and false is reported. For a presentation in
     * sign mode with isRepaintIsf, the outline is refreshed with event 107.
     */
    public void updateUndo(final boolean canSave, final boolean isRepaintIsf) {
        boolean isModifyFlag = (this.canUndo || this.canRedo) ? true : false;

        this.canRedo = canSave;
        this.canUndo = canSave;

        isModifyFlag = isModifyFlag || canSave || canSave;//同：修改过，或修改可以redo，修改可以undo；true表示修改过

        if (null != activeBinder && isModifyFlag) {
            activeBinder.setDirty(isModifyFlag);
        }

        boolean finalIsModifyFlag = isModifyFlag;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 在主线程中执行
                YozoApplication.getInstance().performActionFromApplication(2, finalIsModifyFlag);
                if (isRepaintIsf) {
                    if (applicationType == 2) {
                        if (isSignView()) {
                            SelectionEvent selectionEvent = new SelectionEvent(this, 107);
                            pview.getNormalView().getOutlineView().modelChanged(selectionEvent);
                        }
                    }
                }
            }
        });

    }


    public boolean willDispose() {
        return willDispose;
    }


    public void wordZoomIn() {

    }


    public void wordZoomOut() {

    }


    /**
     * Base gesture callback: scaling is refused while an object is being edited, panning is never
     * handed to it, and each scale goes through setScaleFlag.
     */
    private abstract class AppTransformCallback implements MultiTouchGestureHelper.AppTransformCallback {

        @Override
        public boolean canScale() {
            return !isEditingObject();
        }

        /**
         * For word processing the smallest scale is the page-fit scale, floor(100 * iWidth / page
         * width) / 100. Desk clamps to 0.3 to 4; other devices to that fit scale (at least 0.3) up
         * to 4. Example: 1080 px over 900 px gives 1.2, so 0.5 becomes 1.2 and is flagged as
         * fitted.
         */
        @Override
        public void onScaleConfirm(float scale, PointF pivot) {
            setScaleFlag(false);

            final View currentView = getAppView();
            final boolean isWordApp = currentView instanceof EWord;
            if (isWordApp) {
                float[] actionValue = (float[]) iControl.getActionValue(76);
                final EWord eWord = (EWord) currentView;
                float w0 = (float) (actionValue[0] * MeasureUtil.pixelsPerCm);
                ((TrackHandler) eWord.getDocument().getHandler(22)).getTrackerFind().reset();
                float minWidth = w0 + ViewUtil.wordWidth(eWord.getDocument(), null, w0,
                        (float) (actionValue[4] * MeasureUtil.pixelsPerCm), (float) (actionValue[5] * MeasureUtil.pixelsPerCm), eWord);
                float minScale = (float) Math.floor(100 * iWidth / minWidth) / 100;
                if (SystemConfig.DESK) {
                    scale = Math.max(Math.min(scale, 4.0F), 0.3F);
                } else {
                    scale = Math.min(Math.max(scale, Math.max(minScale, 0.3F)), 4.0F);
                }
                final boolean needFit = Math.round(scale * 100) == Math.round(minScale * 100);
                eWord.setScalePointCenter(pivot);
                eWord.FitZoom(needFit);
            } else if (currentView instanceof SheetView) {
                // On phones a sheet edit shown in a dialog ends with the scale, and the keyboard
                // is hidden.
                if (SystemConfig.PHONE) {
                    final SheetView sheetView = (SheetView) currentView;
                    if (sheetView.showDialogAtSelection()) {
                        hideSoftInput();
                        sheetView.stopEditing();
                    }
                }
            }

            removeZoomValueView();

            // The clamped scale is applied as a percent, shown as a toast for word processing, and
            // reported to the callback.
            actionEvent(13, scale * 100);
            if (isWordApp) {
                showZoomLayout();
            }
            if (openCallback != null) {
                openCallback.callBack(13, scale * 100, scale * 100);
            }
        }

        @Override
        public void onScaleStarted() {
            setScaleFlag(true);
            ObjectPopup.getInstance().dismiss();
            if (isSignView()) {
                isScaleStart = true;
            }
        }

        @Override
        public float getInitZoomValue() {
            return initZoomValue;
        }

        @Override
        public boolean canTranslate() {
            return false;
        }

        @Override
        public void onTranslateStarted(float distanceX, float distanceY, MotionEvent event) {

        }

        @Override
        public void onTranslateChanged(float distanceX, float distanceY, MotionEvent event) {

        }

        @Override
        public void onTranslateFinished(float distanceX, float distanceY, MotionEvent event) {

        }

        /**
         * During the pinch the percent label and the application's zoom value are updated on every
         * change.
         */
        @Override
        public void onScaleChanged(float scale) {
            setScaleFlag(true);

            showZoomValueView(Math.round(scale * 100) + "%");

            YozoApplication.getInstance().performActionFromApplication(13, Math.round(scale * 100));
        }
    }


    /**
     * Saves every container child in order, replaces them with the show view and tells the
     * callback with 525; endShow restores them.
     */
    public void startShow(View newView) {
        FrameLayout iFrameLayout = findViewById(R.id.a0000_main_view_container);
        mChildren_PgPlay.clear();
        for (int i = 0; i < iFrameLayout.getChildCount(); i++) {
            mChildren_PgPlay.add(iFrameLayout.getChildAt(i));
        }
        iFrameLayout.removeAllViews();
        iFrameLayout.addView(newView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (openCallback != null) {
            openCallback.callBack(525, 0, 0);
        }

    }


    /**
     * Saves pictures off the UI thread. With a path, that image file is copied to the Pictures
     * directory; otherwise every selected picture object that has an image path is written. The
     * result is {true, files} when at least one image is saved, else {false, null}, or {false,
     * exception} on failure.
     */
    private class SaveObjectAsImageTask extends AsyncTask<Void, Integer, Object[]> {

        public String picPath = null;

        public SaveObjectAsImageTask(String path) {
            super();
            this.picPath = path;
        }

        @Override
        protected Object[] doInBackground(Void... arg0) {
            Object[] result = new Object[2];

            int count = 0;
            try {
                ArrayList<File> files = new ArrayList<>();
                if (picPath != null
                        && picPath.length() > 1) {
                    if (!TextUtils.isEmpty(picPath)) {
                        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                        if (saveImgToDisk(picPath, bitmap, files)) {
                            count++;
                        }
                    }
                } else {
                    // Save the pictures among the selected objects
                    setNoThreadLoadImage(false);
                    getMainControl().getAutoShapeManager();

                    int type = 0;
                    int len = 0;

                    SelectionAttrs attrs = (SelectionAttrs) ActiveSelection.current;
                    EditableObject[] objects = attrs.getSelectedObjects2();

                    len = objects.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject obj = objects[i];
                        type = obj.getType();
                        if (type == 0) {
                            SolidObjectEditor sObj = obj.getEditor();
                            if (sObj != null && sObj instanceof PictureObject) {
                                PictureObject tObj = (PictureObject) sObj;
                                String imgPath = tObj.getImagePath();
                                obj.prepareImage();
                                Bitmap bitmap = tObj.getImage().toBitmap();
                                if (!TextUtils.isEmpty(imgPath) && saveImgToDisk(imgPath, bitmap, files)) {
                                    count++;
                                }

                            }
                        }
                    }
                    setNoThreadLoadImage(true);
                }

                if (count > 0) {
                    result[0] = true;
                    result[1] = files;
                } else {
                    result[0] = false;
                    result[1] = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result[0] = false;
                result[1] = e;
            }
            return result;
        }

        @Override
        protected void onCancelled(Object[] result) {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.yozo_save_image_failed), Toast.LENGTH_SHORT).show();
        }

        /**
         * Each saved file is announced to the media scanner so it shows up in galleries.
         */
        @Override
        protected void onPostExecute(Object[] result) {

            if ((Boolean) result[0]) {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.yozo_save_image_success), Toast.LENGTH_SHORT).show();
                ArrayList<File> files = (ArrayList<File>) result[1];
                if (files != null) {
                    for (File file : files) {
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }
                }
            } else {
                Toast.makeText(getContext(),
                        getResources().getString(R.string.yozo_save_image_failed), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Ends a sheet edit shown in a dialog, or commits the tab bar when cell editing could start;
     * true when either happened.
     */
    public boolean stopEdit() {
        try {
            SheetView activeTable = getActiveTable();
            if (activeTable != null) {
                if (activeTable.showDialogAtSelection()) {
                    activeTable.stopEditing();
                    return true;
                } else if (activeTable.startCellEditing()) {
                    activeTable.getSheetTabBar().commitEdit();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
