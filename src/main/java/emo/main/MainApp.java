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

import com.android.office.awt.Rect2;
import com.android.office.awt.event.NotifyViewCallback;
import com.android.office.awt.ColorValue;
import com.android.office.awt.Dimension;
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
import emo.ss.beans.tabbar.PhoneSheetTabBar;
import emo.ss.beans.tabbar.SheetTabBar2;
import emo.ss.beans.tabbar.SpreadsheetTabBar;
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

/**
 * 文件查看入口类
 */
public class MainApp extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, NotifyViewCallback, DocumentViewEventListener {

    private static final String TAG = "MainApp";
    /**
     * Set by each constructor call, so the most recently created MainApp wins. It is null until
     * the first one is built.
     */
    private static MainApp instance;
    /**
     * Each thread sees its own flag, so calling setDrawingCache on one thread does not affect
     * drawing on another.
     */
    private static ThreadLocal<Boolean> isDrawingScaleCache;
    private final Hashtable serviceTable = new Hashtable();
    private final Rect vRect = new Rect();
    public Dimension screenSize;
    public int is_split_control = -1;
    public boolean is_isf_stop = false;
    private InkController isfKit;
    private AutoSaveHandle mAutoSaveHandle;
    /**
     * 记录宿主activityd的Activity
     */
    private Activity activity;
    public boolean isHorizontal;
    /**
     * 主控 具有控制各项业务逻辑的接口。
     */
    private MainControl mainControl;
    /**
     * 视图容器 存入View对象 组成视图
     */
    private FrameLayout viewContainer;
    private RelativeLayout ssViewFrame;
    private LinearLayout rl_frame_bottom;
    /**
     * 视窗对象 保存当前显示的
     */
    private View activeView;
    private RelativeLayout formulaToolbarContainer;
    private int viewMode;
    private boolean fullScreen = false;
    private boolean readfileEnd;
    private int toolbarHeight;
    private boolean pgPlay = false;
    private boolean isNewFile = false;
    public boolean fileRelevance = false;
    private TextView tv;
    private ApplicationPane iControl;
    boolean isundo;
    boolean isundoing;
    //区分具体的应用类型
    private int applicationType = -1;
    private boolean isOpen = false;
    private int msFileType;
    private float initZoomValue;
    private boolean willDispose;
    private boolean closed;
    private boolean saveFile;
    private boolean isAutoSaving;
    private boolean hasBeginRead;
    private boolean reviseFlag;
    private boolean inkUpdateFlag = true;
    private String sendFileName;
    private short[] pageMargin;
    private OnFileOpen mListenerFileOpen;
    private IYozoApplication.OpenCallback openCallback;
    private int viewHeight;
    private int iWidth;
    private int iHeight;
    private int[] shapeType = new int[]{-1, -1, -1};
    boolean isScaleStart = false;
    private ODocument oDoc;

    private boolean isSaveAsPDFProcessing;
    private int SStoPdfType;
    private int titleIndex = -1;
    private MultiTouchGestureHelper multiTouchGestureHelper;

    private FileReaderHandler mFileReaderHandler;

    private String CDKey1;
    private String CDKey2;
    private DoorsDocument activeBinder;
    private BrowserKit browserKit;
    private BrowserViewInterFace browserView;
    private ChartDataSourceChooser choiceDataSource;
    private SimpleDateFormat dateFormat;
    private String downloadURL;
    private boolean enterEdit;
    private ColorValue[] gradientColorArray;
    private float[] gradientFactorArray;
    private boolean hideInk;
    private boolean isLongPicViewShow;
    private boolean isWPScrolling;
    private MyAdapter myAdapter;
    private String openFilePath;
    private Rect2 pgPlayRectangle;
    private PresentationView pview;
    private String returnValue;
    private RelativeLayout rl_chart_datasource_bar;
    private RelativeLayout rl_sheet_bar;
    private boolean scaleFlag;
    private boolean scrollFlag;
    private CellChange shapeMediator;
    protected int shapeMode;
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
    private final DocumentPositionInfo pgViewPositionInfo = new DocumentPositionInfo();
    private boolean isOA = false;
    public boolean openDialogFlag = true;
    private boolean isFullOpen = false;
    private int reviseStatus = -2;
    private SpreadsheetTabBar spreadsheetTabBar = null;
    private PhoneSheetTabBar sheetTabBarPhone = null;
    private SheetTabBar2 sheetTabBarPadPro = null;
    private boolean isSwitchSheet = false;
    private Drawable mCommentDrawable = null;
    private Drawable mCommentMultiDrawable = null;
    private final ArrayList<View> mChildren_PgPlay = new ArrayList<>();
    public int undoCount = Integer.MIN_VALUE;
    private boolean canUndo = false;
    private boolean canRedo = false;
    private boolean mPgCommentEdit = false;
    // 在表格应用中向当前工作表发送事件
    private final Runnable sheetEvent = new Runnable() {
        @Override
        public void run() {
            // Acts only when the pane is a SheetHost, whose view is then cast to SheetView.
            if (iControl instanceof SheetHost) {
                ((SheetView) iControl.getView()).getActiveSheet().fireEvent(1090519048L);
            }
        }
    };
    private int initialHeight = 0;
    private boolean configurationChanged = false;
    private boolean hideSoftInputManual = false;
    boolean higgLightFlag = false;
    private final MessageDialog.OnChooseListener listener = new MessageDialog.OnChooseListener() {
        @Override
        public void onChoose(int index) {
            View view = MainApp.getInstance().getApplicationPane().getView();
            // Only a SheetView reacts: its selection border state is reset and the dialog is
            // hidden. For any other view the choice is ignored.
            if (view instanceof SheetView) {
                ((SheetView) view).getSelectBorder().setState(0, 0);
                MainApp.getInstance().dialogHide();
            }
        }
    };
    private final List<WPDocumentStructureParam> wpDocumentStructureNodeList = new ArrayList<>();
    private boolean bSetDocumentListener = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs MainApp. Every
     * message, whatever its code, rebuilds the document structure text.
     */
    private final Handler documentChangeHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            getWPDocumentStructureText();
        }
    };
    private Bitmap mTempDrawingCache = null;
    private boolean isSaveasPdf = false;
    /**
     * Returns true for the codes handled here, including 10000001 and 10000007, which do nothing.
     * Any other code returns false, so the Handler's own handleMessage still runs.
     */
    private final Handler.Callback mainHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            int what = message.what;
            float zoom = 100.0F;
            switch (what) {
                case 10000001:
                    break;
                case 10000002: {
                    // The zoom stays at 100 when action 13 has no value.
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
                case 10000003:
                    if (iControl.getView() instanceof EWord) {
                        // 切换到适应宽度的缩放，并按比例保持滚动位置
                        STWord view = (EWord) iControl.getView();
                        float currentZoom = ContentTypeUtil.getInstance().getCurrentViweZoom(view) * 100.0F;
                        float scrollY = view.getScrollY();
                        float fitZoom = getWpFitZoom(true);
                        actionEvent(13, fitZoom);
                        // The scroll offset is rescaled by the zoom ratio so the same content
                        // stays near the top. Both zooms are percentages: scrollY 900 at zoom 150
                        // becomes 600 at a fit zoom of 100.
                        view.scrollTo(0, (int) (scrollY / currentZoom * fitZoom));
                    } else {
                        float fitZoom = getWpFitZoom(true);
                        actionEvent(13, fitZoom);
                    }
                    return true;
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
     * Bound to the main looper, so posted work runs on the UI thread regardless of which thread
     * posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), mainHandlerCallback);
    private List<Integer> selectLongPicList = new ArrayList<>();
    private boolean noThreadLoadImage = true;
    private boolean isExportSingleImg = false;
    private boolean isHmScanToApp = false;
    private boolean isHmConnect = false;

    public MainApp(Activity activity) {
        super(activity);
        this.activity = activity;
        this.setId(R.id.a0000_main_view_container);
        isOpen = false;
        isFullOpen = false;
        new AssetFontCopier(this.activity);
        FontFileParseKit.parse();
        SymbolFontMapper.initTypefaces(getContext());
        // The instance is published after the font setup and before MainControl is built. Code
        // reached from the MainControl constructor through getInstance therefore already gets this
        // object.
        MainApp.instance = this;
        mainControl = new MainControl();
        ResourceStrings rs = new ResourceStrings(activity);
    }

    private void beforeSaveForReadView() {
        isundo = true;
    }

    private void buildDrawingCacheDefault() {
        super.buildDrawingCache();
    }

    private void clearHighLight() {
        // Applies only to applicationType 1 with an EWord. Without a highlighter, nothing is
        // cleared beyond requesting focus.
        if (applicationType == 1) {
            final STWord wordProcessor = (STWord) getActionValue(570);
            if (wordProcessor == null || !(wordProcessor instanceof EWord)) {
                return;
            }
            wordProcessor.requestFocus();
            if (wordProcessor.getHighlighter() != null) {
                FindAllHighlighter.clearUp(wordProcessor.getDocument());
                wordProcessor.getHighlighter().removeAllHighlights();
                final EWord eWord = (EWord) wordProcessor;
                eWord.refresh();
                eWord.setIsFindSearch(false);
            }
        }
    }

    private void createAutoSaveInstance(final long openTime) {
        // Only the first call creates the handle. Later calls keep the existing handle and its
        // file path, whatever openTime they pass.
        if (mAutoSaveHandle == null) {

            mAutoSaveHandle = new AutoSaveHandle(getContext(), activeBinder.getFilePath(), new AutoSaveHandle.AutoSaveCallback() {
                @Override
                public void saveFile() {
                    // No save is made while a presentation is playing. The timer is restarted so
                    // the save is tried again later.
                    if (pgPlay) {
                        mAutoSaveHandle.restart();
                        return;
                    }
                    final String finalPath = mAutoSaveHandle.getAutoSavePath();
                    final String preFilePath = mAutoSaveHandle.getFilePath();
                    // The save runs on the main looper, so the write and the flag changes happen
                    // on the UI thread whatever thread calls saveFile.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If a save is already in progress, this round is skipped instead of
                            // starting a second writer.
                            if (isSavingFile() == true)
                                return;// 正在保存
                            // Both flags are raised before writing. The success callback, the
                            // re-save callback and a thrown exception each lower them.
                            saveFile = true;
                            isAutoSaving = true;
                            // Action 679 is sent before the write and action 680 after it. Action
                            // 680 carries true only for a completed save.
                            YozoApplication.getInstance().performActionFromApplication(679, null);
                            try {
                                if (getActivePane() instanceof SheetView) {
                                    // Any open cell edit is ended first so the sheet is not
                                    // written mid-edit.
                                    if (((SheetView) getActivePane()).isEditing()) {
                                        ((SheetView) getActivePane()).stopEditing();
                                    }
                                }
                                packSolidObject(false);

                                FileWriterHandler writer;
                                writer = new FileWriterHandler(getContext(), getActivePane());
                                writer.writeFile(activeBinder, false, finalPath, preFilePath, false, new FileWriterHandler.FileWriteCallback() {
                                    @Override
                                    public void onSaveFileEnd(File tmp, DoorsDocument doc, boolean inOrderOnly) {

                                        isAutoSaving = false;
                                        ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                                        File file = new File(preFilePath);
                                        activeBinder.setFileName(file.getName());
                                        activeBinder.getFileInfo().setFile(file);

                                        // A target outside the auto-save directory is recorded
                                        // with the current time under its cache path. A target
                                        // inside that directory gets a backup copy instead.
                                        if (!finalPath.contains(StoragePaths.autoSaveDir)) {

                                            int index;
                                            String cachePath = mAutoSaveHandle.getFilePath();
                                            index = preFilePath.indexOf(SystemConfig.CACHE_UPLOAD_PATH);
                                            // A match at position 0 counts as no match, so
                                            // cachePath stays the handle's own file path.
                                            if (index > 0) {
                                                index += SystemConfig.CACHE_UPLOAD_PATH.length();
                                                // The kept prefix ends 23 characters before the end
                                                // of the matched CACHE_UPLOAD_PATH. That span is
                                                // replaced by "cache", and everything after the
                                                // match is kept. For example, a match at index 10 of
                                                // a 30-character marker ends at 40, so the first 17
                                                // characters are kept.
                                                cachePath = preFilePath.substring(0, index - 9 - 13 - 1) + "cache"
                                                        + preFilePath.substring(index);
                                            }

                                            AutoSaveHandle.saveAutoSavePath(getContext(), cachePath, finalPath,
                                                    System.currentTimeMillis());
                                        } else {
                                            // The backup name is the temp file name plus "+" and
                                            // the open time, so backups of the same file from
                                            // different sessions get different names.
                                            if (!finalPath.equals(preFilePath)) {
                                                AutoSaveHandle.copyFile(tmp.getPath(), StoragePaths.autoSaveBackupDir + File.separator + tmp.getName()
                                                        + "+" + String.valueOf(openTime));
                                                getContext().sendBroadcast(new Intent("com.syrotro.file.auto_save"));
                                                manuscriptSaveComplete(finalPath);

                                            } else {
                                                // When the target equals the original path, the
                                                // stored auto-save path is cleared.
                                                mAutoSaveHandle.setAutoSavePath(null);
                                            }
                                        }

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
     * Requires an instance to exist. Unlike getResourceString, it does not check for null.
     */
    public static Bitmap createBitmap(int resId) {
        return BitmapFactory.decodeResource(instance.getResources(), resId);
    }

    /**
     * Does nothing without a view container. If the active view is an OFD view, its page is
     * carried over and that view is destroyed before the new one is added. Otherwise the new view
     * starts at page 0.
     */
    private void createOfdView() {
        if (viewContainer == null) return;
        System.out.println("documentView createView");

        this.applicationType = 38;
        this.viewMode = 0;
        OFDApp ofdApp = new OFDApp(getContext(), activeBinder);
        ZoomModel zoomModel = new ZoomModel();
        // The zoom is limited to the range 1.0 to 2.5.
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
     * Returns the page index and the vertical offset. On phones it returns null when the view for
     * the configured mode is absent. Elsewhere the offset is always 0, and pview must exist.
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
     * Returns an empty string when no MainApp has been created yet.
     */
    public static String getResourceString(int resId) {
        if (instance != null) {
            return instance.activity.getString(resId);
        }
        return "";
    }


    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Falls back to 0 when the application returns anything other than a Number, including
        // null.
        Object statusObj = YozoApplication.getInstance().requestValueFromApplication(395);
        if (statusObj instanceof Number) {
            statusBarHeight = ((Number) statusObj).intValue();
        }
        return statusBarHeight;
    }

    private void initView() {
        checkAppType();
        // Float.valueOf throws NumberFormatException if the resource string is not a number.
        ZoomRatio.ratio = Float.valueOf(activity.getResources().getString(R.string.a0000_TOUCH_ZOOM));//触控缩放
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        iWidth = display.getWidth();
        iHeight = display.getHeight();
        // The height left for the view below the toolbar and status bar, e.g. 1920 - 120 - 72 =
        // 1728. toolbarHeight must already be set.
        viewHeight = iHeight - toolbarHeight - getStatusBarHeight();
        MainTool.setContext(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
    }

    /**
     * False when the ThreadLocal was never created or was never set on the calling thread.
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
     * Reopens the soft keyboard, after a 200 ms delay, once a dialog closes. This happens only
     * when editing is active and the keyboard was not hidden when the dialog opened. Any
     * applicationType other than 0, 1 or 2 throws IllegalStateException.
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

    private void processDialogShow() {
        // Recorded when the dialog opens, so processDialogDismiss reopens the keyboard only if it
        // was showing.
        hideSoftInputManual = !isSoftInputPopup();
    }

    private void savePgEditViewInfo() {
        // reSet runs first, so fields not filled here do not keep values from an earlier save.
        pgViewPositionInfo.reSet();
        int page = getPresentationView().getPresentation().getColumn();
        pgViewPositionInfo.setPage(page);
    }

    private void savePgReadViewInfo() {
        pgViewPositionInfo.reSet();
        int page = pgBrowserView.getPageToGoTo(false);
        pgViewPositionInfo.setPage(page);
        RectF rectF = pgBrowserView.getPageBounds(page);
        // Page bounds are stored only when available. Otherwise they stay as reSet left them.
        if (rectF != null) {
            pgViewPositionInfo.setPageBounds(rectF);
        }
        PointF pointF = pgBrowserView.getDistanceXY(false);
        pgViewPositionInfo.setPageXDistance(pointF.x);
        pgViewPositionInfo.setPageYDistance(pointF.y);
        pgViewPositionInfo.setZoom(pgBrowserView.getZoom());
    }

    private void scrollViewToPositionPG() {
        // Only the page is restored. The offsets and zoom saved by savePgReadViewInfo are not used
        // here.
        this.setPresentationIndex(pgViewPositionInfo.getPage());
    }

    public static void setDrawingCache(boolean cache) {
        if (isDrawingScaleCache == null) {
            isDrawingScaleCache = new ThreadLocal<Boolean>();
        }
        isDrawingScaleCache.set(cache);
    }

    /**
     * The zoom is applied only to the phone browser view. The other two paths restore only the
     * page.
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

    private void setPresentationIndex(int columnIndex) {
        PresentationModel model = getPresentationView().getPresentation();
        int newCol = columnIndex;
        // changeSlideNo is skipped when that slide is already current.
        if (newCol != model.getColumn()) {
            PUtilities.changeSlideNo(model, newCol);
        }
    }

    private void setViewStatusInSSselectRange(boolean inSelectRange) {
        // Range selection hides the formula toolbar. sheetTabBarPadPro must be non-null in both
        // branches.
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
     * One entry of the document structure, holding its level, text, position and start offset. As
     * an inner class, each instance keeps a reference to its MainApp.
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
}
