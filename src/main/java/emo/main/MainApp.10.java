package emo.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.a.a.b.b;
import com.sysafen.browser.BrowserViewInterFace;
import com.sysafen.browser.pg.BrowserPgView;
import com.cyvelia.OfdDocumentView;
import com.cyvelia.PGDocumentView;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;

import emo.chart.control.VChart;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ink.InkController;
import app.doors.DoorsDocument;
import emo.attr.ShapeStyleAttr;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.i.i.layout.RootView;
import emo.pg.model.SlideHelper;
import emo.presentation.view.PresentationView;
import app.shape.edit.CellChange;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.ss.embed.SheetView;
import emo.system.StoragePaths;
import app.wp.control.ActionManager;
import app.wp.control.EWord;
import app.wp.control.WordProcessor;
import emo.wp.layout.DocumentView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

/**
 * 主界面 视图显示部分
 */
public class MainApp extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, b, DocumentViewEventListener {

    private final Hashtable serviceTable = new Hashtable<>();

    private int msFileType;
    private InkController isfKit;
    private short[] pageMargin;
    private CellChange shapeMediator;
    private int toolbarHeight;
    private DoorsDocument activeBinder;
    private Activity activity;
    private BrowserViewInterFace browserView;
    private View activeView;

    private TextView tv;
    private int iHeight, iWidth;
    private int viewHeight;
    private ApplicationPane iControl;
    private int viewMode;
    /**
     * -1 until a view is created; 0, 1 and 2 select sheet, word processor and presentation.
     */
    private int applicationType = -1;
    private boolean willDispose;
	private boolean enterEdit;
    private boolean hasBeginRead;
    private OnFileOpen mListenerFileOpen;
    /**
     * Messages are handled on the main looper, so the delayed image open runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), mainHandlerCallback);
    private FrameLayout viewContainer;
    private IYozoApplication.OpenCallback openCallback;
    @SuppressWarnings("unused")
	private String openFilePath;
    private boolean closed;
    private boolean readfileEnd;
    private FileReaderHandler mFileReaderHandler;
    private boolean fullScreen = false;
    private OfdDocumentView ofdDocumentView = null;
    private PGDocumentView pgBrowserView = null;
    private boolean pgPlay = false;
    private boolean isOA = false;
    /**
     * -2 is the initial revision status, which keeps tracking off in quitRevise.
     */
    private int reviseStatus = -2;
    private boolean isNewFile = false;

    public void openFile(IYozoApplication.OpenCallback openCallback,
                         String fileToBeOpened, String markedPath, String autoSavePath, long logId,
                         boolean isLogCreate, int documentFlag, int viewType, String markText,
                         int markColor, int markTextSize, boolean isMarkLevel1,
                         boolean fastDocumentFlag) {
        this.hasBeginRead = true;
        this.openCallback = openCallback;

        // PDFs are handed to action 499 only when a callback exists; without a callback the PDF
        // path goes on through the regular checks below.
        if (markedPath != null && markedPath.toLowerCase().endsWith(".pdf")) {
            if (openCallback != null) {
                openCallback.appViewCreated(applicationType, viewMode);
                YozoApplication.getInstance().performActionFromApplication(499,
                        markedPath);
                return;
            }
        }

        // Paths whose extension is in neither the image list nor the document list are refused
        // with a prompt. A path with no dot at all is let through to the normal open.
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
                                    // OK ends the activity. The dismiss listener does the rest of
                                    // the cleanup.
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
                    // However the prompt goes away, the progress dialog is dismissed, the app
                    // closes and the caller is told.
                    ProgressDialogUtil.Instance().dismissDlg();
                    closeApp();
                    if (MainApp.this.openCallback != null) {
                        MainApp.this.openCallback.closeFile();
                    }
                }
            });
            // Not cancelable, so Back cannot close the prompt. onKey returns false, so no key is
            // consumed here.
            mFormatDlg.setCancelable(false);
            mFormatDlg.show();
            return;
        }
        this.msFileType = documentFlag;
        closed = false;
        openFilePath = markedPath;
        isNewFile = isLogCreate;
        // Images bypass initView and the reader. They are handled by message 10000007 on the main
        // handler with the callback and path, 400 ms later.
        if (markedPath != null
                && markedPath
                .toLowerCase()
                .matches(
                        "^.*?\\.(bmp|emz|emf|wma|wmf|pict|dib|jpg|jpeg|gif|png)$")) {
            Message message = mainHandler.obtainMessage(
                    10000007, new Object[] { openCallback, markedPath });
            mainHandler.sendMessageDelayed(message, 400);
            return;
        }

        // Paths longer than five characters outside the office temp directory stop the temp-file
        // deletion service.
        int s = getFilePath().length();
        if (s > 5) {
            if (!getFilePath().startsWith(StoragePaths.officeTempDir)) {
                Intent intent = new Intent(activity, DeleteTempFile.class);
                activity.stopService(intent);
            }
        }

        boolean mIsPPTED = false;
        // A new file, or a marked path of one character or less, opens fileToBeOpened; otherwise
        // the marked path is used. The marked path is only dereferenced when isLogCreate is false.
        File file = new File(isLogCreate || markedPath.length() <= 1 ? fileToBeOpened : markedPath);

        if (!isLogCreate) {
            this.msFileType = FileFormatUtil.detectFileType(file);
            // Type 24 is remembered before re-detection so it still reaches the reader as 42.
            if (msFileType == 24) {
                mIsPPTED = true;
            }
            // Type 1 gets a second pass with the parser to find the actual format.
            if (this.msFileType == 1) {
                this.msFileType = FileFormatUtil.detectWithParser(file, false, false);
            }

            // documentFlag 0 forces type 4 whatever was detected.
            if (documentFlag == 0) {
                msFileType = 4;
            }
        } else {
            // A new file without a path gets the built-in template for types 4, 5 or 6. Any other
            // type leaves the path null.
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
                // The type comes from the last three characters of the path, e.g.
                // "template/excel/03.xlt" gives "xlt" and type 5. This needs a path of at least
                // three characters, and unknown endings keep the incoming documentFlag.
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
            // An autosave path, even one whose file is missing, turns a new-file request into an
            // open of an existing file. The existence check below then applies.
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
            // Same prompt rules as the format prompt above: Back cannot close it, and dismissal
            // closes the app.
            mFormatDlg.setCancelable(false);
            mFormatDlg.show();
            return;
        }

        // 初始化与文件相关的数据
        mFileReaderHandler = new FileReaderHandler(activity);
        // Final copies so the reader callback can capture these values.
        final String autoSavePath1 = autoSavePath;
        final File openFile = file;
        final boolean markLevel12 = isMarkLevel1;
        final boolean isReadOnly2 = fastDocumentFlag;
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
                    @Override
                    public ApplicationPane onCreateView(
                            DoorsDocument binder,
                            Document2 document) {
                        activeBinder = binder;
                        // While the content comes from an autosave, the binder shows the original
                        // file's name rather than the autosave's.
                        if (autoSavePath1 != null
                                && new File(autoSavePath1).exists()) {

                            activeBinder.setFilePath(openFile.getName());
                            activeBinder.getRecord().setFile(openFile);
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
                                // applicationType picks the watermark route: 1 is the word
                                // processor, 2 the presentation, and 0 the sheet, which uses a
                                // mark path.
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
                                    // The sheet mark is only applied when the built path has more
                                    // than one character.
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

                    @Override
                    public void onModelUpdate(int activeSheetID) {
                        if (applicationType == 2) {
                            ((PresentationView) iControl)
                                    .getPresentation().refreshSlides();
                        }
                        // A model update marks reading as not finished, until onFileEnd schedules
                        // it as finished again.
                        readfileEnd = false;
                        if (msFileType == 27 &&
                                iControl != null ) {

                            fireEventSheetView(activeSheetID);
                        }

                    }

                    @Override
                    public void onRefreshLayout() {
                        if (null != iControl
                                && iControl instanceof WordProcessor) {
                            RootView root = (RootView) ContentTypeUtil
                                    .getLayoutHelper()
                                    .getIRoot(
                                            ((WordProcessor) iControl)
                                                    .getEWord().getDocument(),
                                            10);
                            if (root != null) {
                                if (!((DocumentView) root).isLayoutDone()) {
                                    ((WordProcessor) iControl)
                                            .getEWord().getUI().getBlockLayout()
                                            .relayout();
                                }
                                // pageMargin is cleared after a relayout so the margins are worked
                                // out again.
                                pageMargin = null;
                            }
                        }
                    }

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
                                // Posted so that the structure text is read after the current pass
                                // on the view's thread.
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
                                        .getLayoutHelper()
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
                            // Only results 1 and -1 touch the sheet model flag; any other value
                            // leaves it as is.
                            if (result == 1) {
                                view.getModel().resetFlag(true);
                            } else if (result == -1) {
                                view.getModel().resetFlag(false);
                            }

                            // Every chart on the active sheet gets its shape style made visible
                            // and shared once reading ends.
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
                                                Object attr = chart.isheet.getChartAttr(
                                                        chart.chartIndex, 0);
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
                        // View mode, edit entry and completion are only handled when a caller
                        // callback exists.
                        if (MainApp.this.openCallback != null) {
                            // 2、3 进入模式 2；1、4 进入编辑模式 1；其余为 0
                            viewMode = viewType == 2
                                    || viewType == 3 ? 2
                                    : viewType == 1
                                    || viewType == 4 ? 1
                                    : 0;
                            // Once set, enterEdit stays true. A later view mode other than 1 does
                            // not clear it.
                            enterEdit = enterEdit
								|| viewMode == 1;
                            // When an autosave was loaded, its bytes are copied over the original
                            // file and the autosave is removed. The binder is pointed back at the
                            // original path, so later saves go there. Edit mode is forced so the
                            // restored content opens editable.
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
                                activeBinder.getRecord().setFile(openFile);
                                // A cache file is only recognised when CACHE_PATH occurs after the
                                // first character of the path. It then skips the delayed flag
                                // reset below.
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
                            if (!isNewFile()) {
                                // Edit-mode entry actions run only for existing files: 433 for
                                // word processing (1), 453 for presentations (2) and 337 for
                                // sheets (0).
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

                        // For non-cache files the binder flag is reset now and again after 2000
                        // ms, and only then is readfileEnd set. A cache file gets readfileEnd at
                        // once.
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

                    @Override
                    public boolean isReadOnlyStartType() {
                        return isReadOnly2;
                    }
                });
    }

    public void packSolidObject(boolean isSaveNormalDoc) {
        // Packing only happens in view mode 2. The flag argument is not read.
        if (viewMode == 2) {
            isfKit.dispatchByType();
        }
    }

    public void perDispose() {
        // This only marks the view for disposal; nothing is released here.
        willDispose = true;
    }

    public void pgJumpToPage(int index) {
        if (null != pgBrowserView) {
            pgBrowserView.goToPage(index);
        }

        // The browser view is only moved when its page differs from the requested one.
        if (null != browserView
                && index != browserView.getPageIndex()) {
            browserView.setPageIndex(index);
        }
    }

    public void playPG(boolean isShowLoad) {
        playPG(isShowLoad, 3);
    }

    public void playPG(boolean isShowLoad, int action) {
        // On phones using the browser view in mode 0, the page shown there is copied into the
        // presentation so the show starts from it.
        if(SystemConfig.PHONE && (SystemConfig.PG_PHONE_BROWSER_VIEW) &&
                (viewMode == 0)){
            if (pgBrowserView != null && pgBrowserView.isShown()) {
                int index = pgBrowserView.getPageToGoTo(false);
                setPresentationIndex(index);
            }
        }
        // An empty presentation never starts a show, and fullScreen and pgPlay stay unchanged.
        if (((PresentationView) activeView).getPresentation().getSlideCount() == 0) {
            return;
        }

        // The display size is recorded so the show has the full-screen dimensions.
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
        // The caret is stopped before moving so it does not blink at the old position. Nothing
        // happens unless the view is an EWord.
        if (iControl.getView() instanceof EWord) {
            ((EWord) iControl.getView()).stopCaret();
            actionEvent(471, action);
        }
    }

    public void quitRevise() {
        // Only the word processor (type 1) has revisions to leave. The view switches back to
        // revision mode 1 and restores the page-width zoom after 50 ms.
        if (applicationType == 1) {
            final EWord word = (EWord) (iControl
                    .getView());
            Document2 document = word.getDocument();
            document.setRevisionViewMode(1);
            // Revision tracking stays on only for OA documents whose reviseStatus is above 1. The
            // initial -2 keeps it off.
            document.setTrackRevisions(isOA() && reviseStatus > 1);
            word.startViewEvent();
            word.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The scroll offset is rescaled from the current zoom to the fit zoom.
                    // Example: scrollY 1200 at 150% with a fit zoom of 100 becomes 1200 / 150 *
                    // 100 = 800.
                    float value = ContentTypeUtil.getViewHelper().getCurrentViweZoom(word) * 100.0F;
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
     * A null servicer removes the id and returns whatever was registered before, possibly null.
     * Otherwise the servicer is stored and returned. Hashtable throws NullPointerException for a
     * null id.
     */
    public Object registerService(Object id, Object servicer) {
        if (servicer == null) {
            return serviceTable.remove(id);
        }
        serviceTable.put(id, servicer);
        return servicer;
    }

    public void removeZoomValueView() {
        if (tv != null) {
            ((RelativeLayout) getInstance().getParent())
                    .removeView(tv);
            tv = null;
        }
    }

    public void resizeView() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = wm.getDefaultDisplay();
        iWidth = mDisplay.getWidth();
        iHeight = mDisplay.getHeight();
        // Width and height are swapped as needed so the longer side is the width in landscape and
        // the height in portrait. Example: 1080x1920 read in landscape becomes 1920 wide, 1080
        // high.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            int tempWidth = Math.max(iWidth, iHeight);
            iHeight = Math.min(iWidth, iHeight);
            iWidth = tempWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int tempWidth = Math.max(iHeight, iWidth);
            iWidth = Math.min(iHeight, iWidth);
            iHeight = tempWidth;
        }

        // Outside full screen, the toolbar and status bar are taken off the height. Example: 1080
        // - 120 - 60 = 900.
        viewHeight = isFullScreen() ? iHeight : iHeight - toolbarHeight - getStatusBarHeight();

        // 判断ink窗口
        if (null != shapeMediator) {
            if (shapeMediator.getView().isInkMark()) {
                shapeMediator.stopRubberWindow();
            }
        }

        if (null != iControl) {
            // Action 12 hands the pane the new width and usable height.
            iControl.actionEvent(12,
                    new int[]{iWidth, viewHeight});
        } else if (ofdDocumentView != null) {
            // The OFD view is not resized. It is removed and built again, after leaving sign view
            // with action 411 when it is active.
            if (isSignView()) {
                actionEvent(411, null);
            }

            viewContainer.removeView(ofdDocumentView);
            createOfdView();
        }
    }
}
