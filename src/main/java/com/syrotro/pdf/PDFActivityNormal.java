/*
 * Base activity for viewing and annotating a PDF through Pdfium, with concrete screens supplying
 * views and dialogs through its abstract methods. open copies the chosen file into a timestamped
 * cache folder and opens it on a background task, then hands the outcome to password handling, an
 * error toast or createUI2_show, which builds the PdfDocumentView and connects the IsfTrackView
 * ink layer. Strokes drawn on that layer are written into the shared mPdfDocument through
 * PdfiumWrite when drawing mode ends or during a save. savePdfFile writes on a worker thread and
 * then resets buttons, strokes and progress UI on the main thread according to SAVE_TARGET. Scroll
 * callbacks and PDFHandler's delayed messages decide when the fast scroll bar, zoom readout and
 * to-top tip appear and disappear.
 */
package com.syrotro.pdf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.github.barteksc.pdfviewer.isf.edit.EditHistory;
import com.github.barteksc.pdfviewer.isf.InkStroke;
import com.github.barteksc.pdfviewer.isf.StrokeList;
import com.syrotro.R;
import com.syrotro.cache.ThumbnailCache;
import com.syrotro.catalog.CatalogueItem;
import com.syrotro.pdf.scrollview.FastScrollBar;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.PdfSelectedInfo;
import com.syrotro.pdf.scrollview.SelectedArea;
import com.cyvelia.ZoomModel;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdfium.PdfAnnot;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfImagePageObject;
import com.syrotro.pdfium.PdfPasswordException;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.PdfiumWrite;
import com.syrotro.pdfium.util.Size;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.ui.PdfFileLoadingDialog;
import com.syrotro.storage.StorageUtils;
import com.syrotro.util.ProgressDialogHelper;
import com.syrotro.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public abstract class PDFActivityNormal extends AppCompatActivity implements PdfSelectDialog.PdfSelectActionInterface, DocumentViewEventListener {
    /**
     * Time of the last save check that needSaveCheck accepted; checks arriving within one second
     * of it are rejected.
     */
    private long mLastSavedTimeMillis;

    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Set in onCreate to the newest instance; weak, so this static field does not keep a finished
     * activity alive, and getInstance returns null before any onCreate or once the activity is
     * collected.
     */
    private static WeakReference<PDFActivityNormal> instanceReference;

    public static PDFActivityNormal getInstance() {
        return null != instanceReference ? instanceReference.get() : null;
    }

    public static final float ALPHA_ENABLED = 1.0f;
    public static final float ALPHA_DISABLED = 0.3f;


    /**
     * Values held in mStateType; setStateType treats MODE_PARENT as plain viewing and any other
     * value as an editing mode that needs initEnvData.
     */
    public static int MODE_PARENT = 0;
    public static int MODE_DRAWING = 1;
    public static int MODE_ERASER = 2;

    /**
     * Written as 0 by the two-argument savePdfFile and again when the save-success toast is shown.
     */
    public int fileStatus = 2;//0-未修改；2-初始状态

    public int mStateType = MODE_PARENT;

    public static final String KEY_FILE_MODEL = "fileModel";

    // 用于存储PDF操作核心模块
    public PdfiumCore mPdfiumCore = null;

    // 用于存储PDF文档
    public PdfDocument mPdfDocument = null;

    /**
     * mIsOpen becomes true as soon as open starts its task, before loading finishes; mOpened
     * becomes true only once a document view is built, and savePositionOfOpenedProgress checks it.
     */
    protected boolean mIsOpen = false;
    protected boolean mUICreated = false;
    protected boolean mFinished = false;
    protected boolean mOpened = false;

    /**
     * Captured once in onCreate; createUI2_show, PdfiumWrite.pasrsePoint and initEnvData read this
     * stored value, whereas showDocument asks for the current orientation.
     */
    protected boolean mIsLandscape = false;

    /**
     * While true, the ink layer's show and hide callbacks return true without changing the
     * document.
     */
    private boolean isPdfPlaying = false;

    /**
     * enterBrush sets both; mInitBrush makes enterIsfTrackView skip the full enterBrush on later
     * calls and only reapply the pen.
     */
    protected boolean isEditState = false;
    protected boolean mInitBrush = false;

    protected FastScrollBar mFastScrollBar;
    protected Animation mShowAnimation;
    protected Animation mHideAnimation;


    /**
     * Cached page count for getPageCount, where -1 means not fetched yet.
     */
    protected int mPageAllCount = -1;

    protected int mActivityCode;

    public PdfDocumentView mPdfDocumentView = null;
    protected RelativeLayout mDocumentLayout;
    /**
     * Pending jump target, used by showDocument or createUI2_show and then reset to 0 there.
     */
    protected int pageToGoTo = 0;

    protected float distanceX = 0;
    protected float distanceY = 0;

    /**
     * Page passed to setFocusPageIndex when the document view is built; -1 is the starting value.
     */
    protected int pageFocus = -1;
    protected boolean searchState = false;
    protected boolean searchPaintState = false;

    protected String mFileName;
    protected String mFilePath;
    /**
     * Path the user sees and that saves go to: openFile sets it to the chosen file while mFilePath
     * is repointed to the cached copy.
     */
    protected String mSavePath;

    /**
     * Timestamp naming the cache subfolder of the current open, so each open copies into its own
     * folder.
     */
    private String mTime = "";

    protected int mType = -1;
    /**
     * Starts at 1 and is replaced by onDocumentViewPageLayout; the scroll bar only reacts when
     * this is above 0 or 1.
     */
    protected int mPageCount = 1;

    /**
     * Watermark settings read by createUI2_show, which adds an overlay only when the text has
     * non-whitespace content.
     */
    protected String waterMarkText;

    protected int waterMarkTextColor;

    protected int waterMarkTextSize;

    protected boolean waterMarkIsTiled;

    /**
     * Created while the activity is constructed, so it runs messages on that thread's looper, the
     * main thread for an activity.
     */
    public final PDFHandler mHandler = new PDFHandler();

    /**
     * Delayed message that hides the fast scroll bar with animation; scroll handlers cancel and
     * re-send it to restart the countdown.
     */
    public static final int MESSAGE_HIDE_FAST_SCROLL_BAR = 10005;
    public static boolean IS_SCROLL_VIEW = true;

    public static final int MESSAGE_SHOW_ZOOM_VALUE_INFO = 20006;
    public static final int MESSAGE_HIDE_ZOOM_VALUE_INFO = 20007;

    /**
     * Sent one second after the latest scroll event to reset the speed sample used by
     * shouldShowFastScrollBar.
     */
    public static final int MESSAGE_CLEAR_SCROLL_INFO = 20008;

    public static final int MESSAGE_SWITCH_PLAYING_VIEW = 30000;

    /**
     * Milliseconds the fast scroll bar stays visible after the last scroll or drag.
     */
    public static final int HIDE_SCROLL_BAR_DELAY = 1000;
    /**
     * Set true by a single tap and false by scrolling unless mFixedShowBar holds it.
     */
    protected boolean mNeedShowBar;

    /**
     * Start of the current scroll-speed sample; -1 means no sample has been taken yet.
     */
    protected long mScrollStartTime = -1;
    protected int mScrollStartOffset = -1;
    /**
     * Page count derived from the highest laid-out page index in onDocumentViewPageLayout.
     */
    private int mDocumentAllPages = 0;
    private boolean mDocumentPositionInfoLoaded = false;


    protected PdfFileLoadingDialog mNewDialog;
    public ImageView mUndoImage;
    public ImageView mRedoImage;
    public ImageView mSaveImage;


    /**
     * Set once the user submits a password, so a second RET_PASSWORD result goes to passwordError
     * instead of opening the input dialog again.
     */
    public boolean mNeedPasswordToast = false;
    protected NewPasswordDialog mPasswordDialog;
    protected PdfSelectDialog mPdfSelectDlg = null;


    protected View mTitleBar = null;

    public enum SAVE_TARGET {
        SAVE_NONE,
        SAVE_NORMAL, // 直接保存
        SAVE_LOCAL, // 保存到本地
        SAVE_PRINT, // 打印的时候用到
        SAVE_SHARE, // 分享的时候用到
        SAVE_CLOUD, // 保存到云端
        SAVE_AUTO, // 自动保存
        SAVE_AS // save as
    }

    protected String mTargetFolderId = "";
    protected String mSaveAsTargetFolderId = "";
    protected String mSaveAsTargetFileName = "";

    /**
     * Outline built by CateloguesTask; mExpandedMap records each item's expanded flag by its
     * index, and mCatalogIndex numbers items in pre-order across every level.
     */
    protected List<CatalogueItem> mCatelogues = null;
    public boolean mInitCatelogues = false;
    protected Map<Integer, Boolean> mExpandedMap = new HashMap<Integer, Boolean>();
    protected int mCatalogIndex = 0;

    /**
     * Set by goToPage before a programmatic jump and cleared in onScrollingStopped; while true
     * onScrolling leaves the toolbars alone.
     */
    protected boolean mFixedShowBar = false; // 在有些情况下需要点亮工具条

    /**
     * Timer that hides the to-top tip after five seconds; startTimer replaces it and stopTimer
     * cancels it.
     */
    private Timer mTimer = null;

    public boolean mSaveQuit = false;

    /**
     * When non-null and pointing to an existing file, openFile copies from this path instead of
     * the chosen file.
     */
    private String mAutoSavePath = null;
    protected String mCachePath = null;

    /**
     * Key prefix for ThumbnailCache; clearChche fills it from mFileName on first use.
     */
    protected String mThumbPrefix = null;

    protected boolean mRecordPosition = false;

    protected boolean mCanEdit = true;

    long startTime = 0;

    /**
     * Main-thread message dispatcher; the zoom cases and the playing-view case return before
     * super.handleMessage, while the others fall through to it.
     */
    private class PDFHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SWITCH_PLAYING_VIEW: {
                    return;
                }
                case MESSAGE_HIDE_FAST_SCROLL_BAR: {
                    showOrHideFastScrollBar(false, true);
                    break;
                }

                case MESSAGE_CLEAR_SCROLL_INFO: {
                    mScrollStartTime = -1;
                    mScrollStartOffset = -1;
                    break;
                }

                // Message code 0 closes the activity.
                case 0: {
                    finish();
                    break;
                }

                case MESSAGE_SHOW_ZOOM_VALUE_INFO: {
                    String strZoomRate = (String) msg.obj;
                    // Cancelling the pending hide before re-sending it means the zoom readout
                    // disappears 700 ms after the latest update rather than after the first one.
                    mHandler.removeMessages(MESSAGE_HIDE_ZOOM_VALUE_INFO);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_ZOOM_VALUE_INFO, 700);
                    showZoomValueView(strZoomRate);
                    return;
                }

                case MESSAGE_HIDE_ZOOM_VALUE_INFO: {
                    removeZoomValueView();
                    return;
                }

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onPageNumberDismiss() {

    }

    /**
     * Called from onScrollingStopped with a delay of 0.
     */
    public abstract void onPageNumberDismiss(int delay);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PdfiumCore is created here, before any open, because openFile and every later document
        // call go through mPdfiumCore.
        initAutoSave();

        instanceReference = new WeakReference<>(this);
        mPdfiumCore = new PdfiumCore(this);

        mUICreated = true;
        mIsLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public boolean isWritePermission() {
        return true;
    }

    /**
     * Closes the selection dialog and the to-top tip whenever a configuration change is handled in
     * place, such as rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        dismissPsfSelectDlg();

        hideToTopTip();
    }

    /**
     * Stopping the timer keeps its five-second task from firing while paused; the tip is hidden
     * directly instead.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        hideToTopTip();
    }

    public abstract void showVersionbt();

    public abstract void shareFile(String filePath);

    public void printFile() {

    }

    public abstract void enterAnnotMode();

    /**
     * Clears any text selection, then acts only in MODE_PARENT: shows the ink layer, removes the
     * document view's top margin and applies the current pen, and applying the pen is what
     * switches mStateType to MODE_DRAWING, so a second call in drawing mode only clears the
     * selection.
     */
    public void enterBrush() {
        mPdfDocumentView.clearSelection();
        if (mStateType == MODE_PARENT) {
            isEditState = true;
            mInitBrush = true;
            getIsfTrackView().setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPdfDocumentView.getLayoutParams();
            params.topMargin = 0;
            mPdfDocumentView.setLayoutParams(params);

            setIsfTrackViewColor(getAnnotColor(), getAnnotLineWidth(), getAnnotPenType());
        }
    }

    public abstract void resetSaveButtonState();

    public void setViewEnable(View v, boolean enable) {
    }

    public abstract void saveFileFinish(SAVE_TARGET targetFlag, SAVE_TARGET subFlag, String pdfPath);

    /**
     * Writes pending ink strokes into mPdfDocument through PdfiumWrite.pasrsePoint, using the
     * per-page data from the ink view; with refresh true it posts a redraw and clears the strokes,
     * but only if the write succeeded. The save thread passes false and leaves clearing to its own
     * main-thread callback.
     */
    public void drawPathToMemory(boolean refresh) {
        if (getIsfTrackView().hasStrokes()) {
            List<InkStroke> strokeList = getIsfTrackView().getList();
            final Hashtable<Integer, StrokeList> totalList = getIsfTrackView().getPdfData();
            if (strokeList != null && strokeList.size() > 0) {
                PdfiumWrite pdfWrite = new PdfiumWrite(getApplicationContext(), mPdfiumCore, mPdfDocument);
                final boolean success = pdfWrite.pasrsePoint(strokeList, totalList, mIsLandscape);
                if (refresh) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (success) {
                                mPdfDocumentView.refreshViewRect();
                                getIsfTrackView().clearStrokes();
                            }
                        }
                    });
                }
            }
        }
    }

    protected void handleDisconnectFile() {

    }

    public abstract void doBackPress();

    /**
     * Flushes strokes with a redraw, hides the ink layer and returns to MODE_PARENT.
     */
    protected void drawStateReset() {
        drawPathToMemory(true);
        if (getIsfTrackView() != null) {
            getIsfTrackView().setVisibility(View.GONE);
        }

        if (mPdfDocumentView != null) {
            // setStateType runs while mStateType still holds the old mode, so it can see the
            // change, stop the scroller and tell the ink view; mStateType is assigned afterwards
            // because setStateType does not write it.
            setStateType(MODE_PARENT);
            getIsfTrackView().clearStrokes();
            mStateType = MODE_PARENT;
        }
    }

    /**
     * Because && binds tighter than ||, this is true when the ink view exists and holds strokes,
     * or when the shared SaveState flag is set.
     */
    public boolean needSave() {
        return getIsfTrackView() != null && getIsfTrackView().hasStrokes() || SaveState.mSaveEnable;
    }

    private void startAutoSave() {
    }

    private void stopAutoSave() {
    }

    @Override
    public void onDocumentViewSingleTapConfirmed() {
        // Marks that the bars may be shown before asking the subclass to toggle them.
        mNeedShowBar = true;
        showOrHideBar();
        hideToTopTip();
    }

    /**
     * Listens to the ink layer: showing or hiding an ink annotation toggles it in Pdfium, re-reads
     * the page's annotation list, redraws that page and drops its cached thumbnail; an edit-state
     * change enables save, sets undo and redo from EditHistory and drops the page thumbnail.
     */
    private void setModifyCallback() {
        getIsfTrackView().setIsfTrackViewListener(new IsfTrackView.IsfTrackViewListener() {

            @Override
            public boolean annotShow(int pageIndex, int annotIndex) {
                if (isPdfPlaying) {
                    return true;
                }
                mPdfiumCore.showInkAnnot(mPdfDocument, pageIndex, annotIndex);
                mPdfiumCore.refreshPageAnnotList(mPdfDocument, pageIndex);
                mPdfDocumentView.refreshViewPage(pageIndex);
                clearChche(pageIndex);
                return true;
            }

            @Override
            public boolean annotHide(int pageIndex, int annotIndex) {
                if (isPdfPlaying) {
                    return true;
                }
                mPdfiumCore.hiddenInkAnnot(mPdfDocument, pageIndex, annotIndex);
                mPdfiumCore.refreshPageAnnotList(mPdfDocument, pageIndex);
                mPdfDocumentView.refreshViewPage(pageIndex);
                clearChche(pageIndex);
                return true;
            }

            @Override
            public void modifyStateChange(int index) {
                if (isPdfPlaying) {
                    if (mStateType == MODE_PARENT) {

                    }
                } else {
                    setViewEnable(mSaveImage, true);
                    setViewEnable(mRedoImage, EditHistory.getDefault().canRedo());
                    setViewEnable(mUndoImage, EditHistory.getDefault().canUndo());
                    clearChche(index);
                }
            }


        });
    }

    @Override
    public void onDocumentViewZoomChanging(String strZoomRate) {
        showZoomValueView(strZoomRate);
    }

    @Override
    public void onDocumentViewZoomChanged() {
        removeZoomValueView();
    }

    public void expandedOptionView() {

    }

    public abstract void removeZoomValueView();

    public abstract void showZoomValueView(String zoomValue);

    /**
     * Null or empty paths do nothing. The file name is the text after the last '/', so
     * "/sdcard/a/b.pdf" gives "b.pdf" and "b.pdf" stays as is; loading then runs on an AsyncTask
     * whose result picks password entry, an error toast or building the view.
     */
    public void open(final String filePath, final String password) {
        if (filePath != null && filePath.length() > 0) {
            // 存储文件路径
            mFilePath = filePath;
            // 分解出文件名
            int offset = filePath.lastIndexOf('/');
            mFileName = (offset == -1) ? filePath : filePath.substring(offset + 1);

            File file = new File(filePath);

            new AsyncTask<Void, Void, OpenFileResult>() {
                @Override
                protected void onPreExecute() {
                    createUI2_pre();
                }

                @Override
                protected OpenFileResult doInBackground(Void... voids) {
                    return openFile(filePath, password);
                }

                @Override
                protected void onPostExecute(OpenFileResult opneFileResult) {
                    if (opneFileResult == OpenFileResult.RET_EXCEPTION) {
                        showOpenFailedInfo(1);
                        return;
                    }

                    // For a password result the loading dialog's views are hidden first; the first
                    // request opens the input dialog and a repeat after a submitted password goes
                    // to passwordError.
                    if (opneFileResult == OpenFileResult.RET_PASSWORD) {
                        mNewDialog.hideViews();

                        // 再次请求输入密码，需给出错提示信息
                        if (mNeedPasswordToast) {
                            passwordError();
                        } else {
                            showPwdInputDialog();
                        }

                        return;
                    }

                    // A document with zero pages stops here, so no document view is created.
                    if (null != mPdfDocument
                            && 0 == mPdfiumCore.getPageCount(mPdfDocument)) {
                        return;
                    }

                    // Builds the document view, reports completion and prepares an empty outline
                    // list; the outline itself is filled later by loadCateloguesData.
                    createUI2_show();
                    loadComplete(0);
                    initCatelogues();
                }
            }.execute();

            // Set right after the task is started, not when loading ends.
            mIsOpen = true;
        }
    }

    /**
     * Removes every annotation on a background task and redraws when it finishes.
     */
    public void doRemoveAnnot() {
        new RemoveAllAnnotTask().execute();
    }

    public abstract void sendFileToPrint(String filePath);

    public abstract void showCatelogues();

    public abstract void loadComplete(int pageCount);

    public abstract void showToTopTip();

    public abstract void hideToTopTip();

    public abstract void createUI2_pre();

    String getYozoCacheDir() {
        return "/sdcard/ramdisk/temp/";
    }

    /**
     * Result of openFile: RET_PASSWORD comes from PdfPasswordException, RET_EXCEPTION from a
     * failed copy or any other open error.
     */
    enum OpenFileResult {
        RET_OK, RET_PASSWORD, RET_EXCEPTION
    }

    private void showConfirmSDcardDilaog(final boolean capture) {

    }

    private void initAutoSave() {
    }

    protected void deleteAutoSaveInfo() {
    }

    private void autoSave() {
    }

    private boolean initAutoSaveHandle() {
        return false;
    }

    /**
     * Throttles saves to one per second and records the time only when a check passes: with calls
     * every 600 ms starting at 0, the calls at 0, 1200 and 2400 pass and those at 600 and 1800
     * fail. Math.abs makes a clock set back by five seconds count as a gap of 5000 ms, so that
     * call passes.
     */
    private boolean needSaveCheck() {
        boolean result = true;
        long now = java.lang.System.currentTimeMillis();
        // 间隔小于1秒就不允许
        if (Math.abs(now - mLastSavedTimeMillis) < TimeUnit.SECONDS.toMillis(1)) {
            result = false; // 不保存
        } else {
            mLastSavedTimeMillis = now;
        }
        return result;
    }

    /**
     * Replaces any pending timer, then hides the to-top tip five seconds later; the Timer runs on
     * its own thread, so the hide is moved to the main thread, where view calls belong.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideToTopTip();
                    }
                });
            }
        }, 5000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public abstract void showSaveDialog();

    /**
     * mSavePath must be set, which openFile does. A path under StoragePaths.rootDir followed by a
     * separator asks the user for a location, and any other path is saved in place; including the
     * separator keeps a sibling such as rootDir plus "2/x.pdf" from counting as inside.
     */
    public void processSaveEvent(SAVE_TARGET target) {
        if (mSavePath.startsWith(StoragePaths.rootDir + File.separator)) {
            // 在rootPath目录下，弹出提示框让用户输入存储目录
            showSelectSavePathDialog(target);
        } else {
            savePdfFile(mSavePath, target);
        }
    }

    /**
     * Save-as always asks for a location, wherever the file currently lives.
     */
    public void processSaveAsEvent(SAVE_TARGET target) {
        showSelectSavePathDialog(target);
    }

    protected boolean isFromSdCard() {
        return StorageUtils.isOnRemovableStorage(this, mSavePath);
    }

    public abstract void showSelectSavePathDialog(SAVE_TARGET target);

    public void moreDialogProcess(final SAVE_TARGET target) {
    }

    /**
     * Shares or prints the file already at mSavePath without saving first; does nothing for an
     * empty or null path, and targets other than share and print are ignored.
     */
    public void moreDialogGeneralProcess(final SAVE_TARGET target) {
        if (TextUtils.isEmpty(mSavePath)) {
            return;
        }

        switch (target) {
            case SAVE_SHARE:
                shareFile(mSavePath);
                break;

            case SAVE_PRINT:
                sendFileToPrint(mSavePath);
                break;

            default:
                break;
        }
    }

    private void copyFile(String srcFile, SAVE_TARGET target, SAVE_TARGET subFlag) {
    }

    private File getImageFileName(String subfix, final boolean tmp) {
        return null;
    }


    public void savePdfFileWithPrint(String secIdx) {

    }


    /**
     * OK reopens mSavePath, the chosen file's own path, with the typed password, which copies it
     * again into a new cache folder; cancel closes the dialog and calls doBackPress 50 ms later
     * through a Handler on the current thread.
     */
    public void showPwdInputDialog() {
        mPasswordDialog = new NewPasswordDialog(PDFActivityNormal.this, new NewPasswordDialog.InputPasswordListener() {

            @Override
            public void readOnlyClicked() {

            }

            @Override
            public void okClicked(final String s) {
                mNeedPasswordToast = true;
                open(mSavePath, s);
                mPasswordDialog.dismiss();
                mPasswordDialog = null;
            }

            @Override
            public void cancelClicked() {
                mPasswordDialog.dismiss();
                mPasswordDialog = null;
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doBackPress();
                    }
                }, 50);
            }
        }, 0, mFileName);

        mPasswordDialog.show();
    }

    private void passwordError() {

    }

    /**
     * Deletes all annotations on a background thread using the shared document, then redraws the
     * document view on the main thread.
     */
    public class RemoveAllAnnotTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PdfiumWrite pdfWrite = new PdfiumWrite(getApplicationContext(), mPdfiumCore, mPdfDocument);
            int pageCount = mPdfiumCore.getPageCount(mPdfDocument);
            for (int i = 0; i < pageCount; i++) {
                mPdfiumCore.openPage(mPdfDocument, i);
                // 逐个删除页面上的批注，直到批注列表为空
                while (true) {
                    List<PdfAnnot> annotList = mPdfDocument.getPageAnnotList(i);
                    if (annotList.size() <= 0) {
                        break;
                    }
                    PdfAnnot annot = annotList.get(0);
                    pdfWrite.removeAnnot(annot.getPageIndex(), annot.getAnnotIndex());
                    mPdfiumCore.refreshPageAnnotList(mPdfDocument, i);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mPdfDocumentView.refreshViewRect();
        }
    }

    /**
     * Builds the outline off the main thread into mCatelogues, which initCatelogues must have
     * created first.
     */
    public class CateloguesTask extends AsyncTask<Void, Void, Void> {

        private long startTime = 0;
        private long endTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            final List<PdfDocument.Bookmark> bookmarks = getTableOfContents();
            bookmarkToCatelogues(mCatelogues, bookmarks, 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mInitCatelogues = true;
            endTime = System.currentTimeMillis();
            // Keeps the outline from appearing sooner than about 500 ms after the task started: a
            // task done in 120 ms shows it near 620 ms, one done in 800 ms shows it at once.
            if (endTime - startTime >= 500) {
                showCatelogues();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCatelogues();
                    }
                }, 500);
            }
        }
    }

    /**
     * Drops the cached thumbnail of one page; the prefix defaults to mFileName, the cached copy's
     * name, which is the same as the chosen file's name.
     */
    private void clearChche(int index) {
        if (null == mThumbPrefix) {
            mThumbPrefix = mFileName;
        }
        ThumbnailCache.getInstance().clearThumbnail(mThumbPrefix, index);
    }

    /**
     * Flattens the bookmark tree depth-first, adding each parent before its children and nesting
     * child items under it. For A with children A1 and A2, then B, at level 1, the indices are 0,
     * 1, 2, 3 and the levels 1, 2, 2, 1; every item starts expanded, and items without children
     * get no child list.
     */
    private void bookmarkToCatelogues(List<CatalogueItem> catelogues, List<PdfDocument.Bookmark> bookmarks, int level) {
        for (final PdfDocument.Bookmark bookmark : bookmarks) {
            CatalogueItem item = new CatalogueItem();
            item.setTitle(bookmark.getTitle());
            item.setPageIndex((int) bookmark.getPageIdx());
            item.setLevel(level);
            item.setExpanded(true);
            item.setIndex(mCatalogIndex);
            mExpandedMap.put(mCatalogIndex, true);
            catelogues.add(item);
            mCatalogIndex++;
            if (null != bookmark.getChildren() && bookmark.getChildren().size() > 0) {
                ArrayList<CatalogueItem> children = new ArrayList<CatalogueItem>();
                item.setChildren(children);
                bookmarkToCatelogues(children, bookmark.getChildren(), level + 1);
            }
        }
    }

    /**
     * Returns an empty immutable list when no core or document is available, so callers can
     * iterate without a null check.
     */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        if (mPdfiumCore != null && mPdfDocument != null) {
            return mPdfiumCore.getTableOfContents(mPdfDocument);
        } else {
            return Collections.emptyList();
        }
    }

    public void dismissPsfSelectDlg() {
        if (null != mPdfSelectDlg
                && mPdfSelectDlg.isShowing()) {
            mPdfSelectDlg.dismiss();
        }
    }


    /**
     * Records the path as mSavePath so later plain saves go there, and sets fileStatus right away,
     * before the background write finishes.
     */
    public void savePdfFile(final String filePath, SAVE_TARGET target) {
        mSavePath = filePath;
        savePdfFile(filePath, target, SAVE_TARGET.SAVE_NONE);
        fileStatus = 0;
    }

    /**
     * Shows progress unless the activity is finishing, then on a worker thread flushes strokes
     * into the document without a redraw and writes it with saveToPdf; all view work after the
     * write is posted back to the main thread.
     */
    public void savePdfFile(final String filePath, final SAVE_TARGET targetFlag, final SAVE_TARGET subFlag) {
        if (!isFinishing()) {
            ProgressDialogHelper.getInstance().show(this);
        }

        final long startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                drawPathToMemory(false);
                PdfiumWrite pdfWrite = new PdfiumWrite(getApplicationContext(), mPdfiumCore, mPdfDocument);
                boolean ret = pdfWrite.saveToPdf(filePath);
                final String successPath = filePath;
                if (ret) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Asks the media scanner to index the written file so other apps can
                            // find it.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(successPath))));
                            // Auto-save and save-as leave the save button as it is; every
                            // successful save disables undo and redo and clears strokes and
                            // per-page ink data.
                            if (!(targetFlag == SAVE_TARGET.SAVE_AUTO || targetFlag == SAVE_TARGET.SAVE_AS)) {
                                setViewEnable(mSaveImage, false);
                                resetSaveButtonState();
                            }
                            setViewEnable(mUndoImage, false);
                            setViewEnable(mRedoImage, false);
                            getIsfTrackView().clearStrokes();
                            getIsfTrackView().clearPageData(true);

                            // A local save closes progress and leaves the screen; share and print
                            // pass on the saved path; any other target also re-initialises the
                            // view's environment data for the current mode.
                            if (targetFlag == SAVE_TARGET.SAVE_LOCAL) {
                                ProgressDialogHelper.getInstance().dismiss();
                                SaveState.mSaveEnable = false;
                                onBackPressed();
                            } else if (targetFlag == SAVE_TARGET.SAVE_SHARE) {
                                shareFile(successPath);
                                if (mPdfDocumentView != null) {
                                    mPdfDocumentView.refreshViewRect();
                                }
                            } else if (targetFlag == SAVE_TARGET.SAVE_PRINT) {
                                sendFileToPrint(successPath);
                                if (mPdfDocumentView != null) {
                                    mPdfDocumentView.refreshViewRect();
                                }
                            } else {
                                if (mPdfDocumentView != null) {
                                    mPdfDocumentView.refreshViewRect();
                                    mPdfDocumentView.initEnvData(mStateType, mIsLandscape);
                                }
                            }

                            if (targetFlag == SAVE_TARGET.SAVE_CLOUD) {
                                copyFile(successPath, targetFlag, subFlag);
                                deleteAutoSaveInfo();
                            } else {
                                if (targetFlag == SAVE_TARGET.SAVE_AUTO || targetFlag == SAVE_TARGET.SAVE_AS) {

                                } else {
                                    deleteAutoSaveInfo();
                                }

                                // Keeps progress visible for a minimum time: a save taking 1500 ms
                                // shows the toast at once, while one taking 300 ms waits another
                                // 500 ms, about 800 ms in all.
                                if (System.currentTimeMillis() - startTime > 1000) {
                                    ProgressDialogHelper.getInstance().dismiss();
                                    showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                                    fileStatus = 0;
                                } else {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressDialogHelper.getInstance().dismiss();
                                            showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                                            fileStatus = 0;
                                        }
                                    }, 500);
                                }
                                SaveState.mSaveEnable = false;
                            }
                        }
                    });

                    // Runs on the worker thread after the main-thread work has been queued, not
                    // after it has run.
                    if (null != mFileName) {
                        startAutoSave();
                    }

                } else {
                    // A failed write only closes progress and shows a failure toast; strokes and
                    // buttons are left as they were.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogHelper.getInstance().dismiss();
                            showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_failed));
                        }
                    });
                }
            }
        }).start();
    }

    private void showToastMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * The save throttle is only consulted once a document view exists, so its clock advances only
     * after that.
     */
    protected void savePositionOfOpenedProgress() {
        if (mOpened && mPdfDocumentView != null) {
            if (needSaveCheck()) {

            }
        }
    }

    /**
     * Can be called from any thread; it toasts on the main thread and leaves the screen 200 ms
     * later.
     */
    private void showOpenFailedInfo(final int errCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        PDFActivityNormal.this.getString(R.string.yozo_pdf_open_failed),
                        Toast.LENGTH_SHORT).show();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 200);
            }
        });
    }

    /**
     * Runs on the open task's background thread. The copy lands at getYozoCacheDir plus the
     * timestamp folder plus the original name, taken from the auto-save file when one exists; a
     * failed copy returns RET_EXCEPTION before any open.
     */
    protected OpenFileResult openFile(String filePath, String password) {
        mSavePath = filePath;
        mTime = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(new Date());

        String tempPath = getYozoCacheDir() + File.separator + mTime + File.separator;
        String filename = tempPath + new File(mSavePath).getName();
        final boolean ret = StorageUtils.copyFile((null == mAutoSavePath || !new File(mAutoSavePath).exists()) ? mSavePath : mAutoSavePath, filename);
        if (ret) {
            // mFilePath and mFileName now point to the cached copy, whose name equals the
            // original's.
            this.mFilePath = filename;
            int idx = mFilePath.lastIndexOf('/');
            mFileName = (idx == -1) ? mFilePath : mFilePath.substring(idx + 1);

            try {
                // The copy is opened read-only, and the password overload is used only for a
                // non-empty password.
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(mFilePath), ParcelFileDescriptor.MODE_READ_ONLY);
                if (null != password && password.length() > 0) {
                    mPdfDocument = mPdfiumCore.newDocument(fd, password);
                } else {
                    mPdfDocument = mPdfiumCore.newDocument(fd);
                }
            } catch (final PdfPasswordException ex) {
                return OpenFileResult.RET_PASSWORD;
            } catch (final Exception ex) {
                ex.printStackTrace();
                return OpenFileResult.RET_EXCEPTION;
            }

            return OpenFileResult.RET_OK;
        } else {
            return OpenFileResult.RET_EXCEPTION;
        }
    }


    //定义isf绘制相关接口函数
    public void hideLastPosition() {
    }


    public abstract IsfTrackView getIsfTrackView();

    public abstract ViewStub getFastScrollBarView();

    public abstract int getAnnotColor();

    public abstract float getAnnotLineWidth();

    public abstract int getAnnotPenType();

    public boolean fastScrollBarVisible() {
        return (mFastScrollBar != null && mFastScrollBar.getVisibility() == View.VISIBLE);
    }

    /**
     * 首次刷新页面进入绘写状态函数，其中包含调用ui组件显示设置函数
     */
    protected void enterIsfTrackView() {
        // The first call runs the full enterBrush setup; later calls only apply the current pen.
        if (!mInitBrush) {
            enterBrush();
        } else {
            setIsfTrackViewColor(getAnnotColor(), getAnnotLineWidth(), getAnnotPenType());
        }
    }

    /**
     * setStateType runs before mStateType changes so it sees the previous mode.
     */
    protected void setIsfTrackViewColor(final int color) {
        setStateType(PDFActivityNormal.MODE_DRAWING);
        mStateType = PDFActivityNormal.MODE_DRAWING;
        getIsfTrackView().setColor(color);
    }

    /**
     * 设置当前书写工具属性
     */
    protected void setIsfTrackViewColor(final int colorValue, final float lineWidth, final int penType) {
        setStateType(PDFActivityNormal.MODE_DRAWING);
        mStateType = PDFActivityNormal.MODE_DRAWING;
        IsfTrackView isfTrackView = getIsfTrackView();
        isfTrackView.setPen(colorValue, lineWidth, penType);
    }

    /**
     * Does nothing without a document view or when the mode is unchanged. Leaving MODE_PARENT
     * stops any fling; returning to MODE_PARENT informs the ink view, and entering any other mode
     * posts initEnvData. Callers assign mStateType themselves afterwards.
     */
    protected void setStateType(int type) {
        if (null == mPdfDocumentView) {
            return;
        }

        if (mStateType != type) {
            if (mStateType == MODE_PARENT) {
                // 自动停止滚动
                mPdfDocumentView.stopScroller();
            }

            if (type == MODE_PARENT) {
                getIsfTrackView().setStateType(type);

            } else {
                initEnvData();
            }
        }

    }

    /**
     * ViewStub.inflate can run only once per stub, so this must be called a single time; the
     * returned bar has the callback attached.
     */
    public FastScrollBar setupFastScrollBar(final FastScrollBar.Callback callback) {
        final FastScrollBar result = (FastScrollBar) getFastScrollBarView().inflate();
        result.setCallback(callback);
        return result;
    }

    protected void initScrollBar() {

        // Dragging the bar scrolls the document straight to the new offset; touch start cancels
        // any pending hide and stops a running fling; release jumps with fastScrollTo to the page
        // at the offset and schedules the hide.
        mFastScrollBar = setupFastScrollBar(new FastScrollBar.Callback() {
            @Override
            public void onScrollOffsetChanged(FastScrollBar fastScrollBar,
                                              float newOffset, boolean byUseTouch) {
                if (byUseTouch) {
                    if (mPageCount > 0) {
                        if (mPdfDocumentView != null) {
                            showOrHideFastScrollBar(true, false);
                            int pageIndex = mPdfDocumentView
                                    .getScrollOffsetPageIndex(newOffset);
                            mPdfDocumentView.scrollTo(0, (int) newOffset);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(FastScrollBar fastScrollBar) {
                mHandler.removeMessages(MESSAGE_HIDE_FAST_SCROLL_BAR);
                showOrHideFastScrollBar(true, false);
                if (mPdfDocumentView != null) {
                    float newOffset = fastScrollBar.getOffset();
                    int pageIndex = mPdfDocumentView.getScrollOffsetPageIndex(newOffset);

                    mPdfDocumentView.stopScroller();
                }
            }

            @Override
            public void onStopTrackingTouch(FastScrollBar fastScrollBar) {
                if (mPageCount > 0) {
                    if (mPdfDocumentView != null) {
                        float newOffset = fastScrollBar.getOffset();
                        int pageIndex = mPdfDocumentView.getScrollOffsetPageIndex(newOffset);
                        mPdfDocumentView.fastScrollTo(mPdfDocumentView.getScrollX(), (int) newOffset, pageIndex);

                    }
                }

                // 重新发送隐藏FastScrollBar指令
                mHandler.sendEmptyMessageDelayed(
                        MESSAGE_HIDE_FAST_SCROLL_BAR,
                        HIDE_SCROLL_BAR_DELAY);
            }
        });

        // 初始不显示
        showOrHideFastScrollBar(false, false);

    }


    /**
     * Reuses the list when present so existing references see it emptied instead of replaced.
     */
    protected void initCatelogues() {
        if (null != mCatelogues) {
            mCatelogues.clear();
        } else {
            mCatelogues = new ArrayList<CatalogueItem>();
        }
    }

    public abstract void showOrHideBar();

    public abstract void showOrHideBar(boolean check);

    /**
     * mFastScrollBar must exist, so initScrollBar has to run first. Running animations are
     * cancelled before any change; showing an already visible bar or hiding an invisible one
     * returns early, and an animated hide keeps the bar visible until the animation ends and sets
     * INVISIBLE.
     */
    public void showOrHideFastScrollBar(boolean show, boolean animation) {
        if (null != mPdfDocumentView) {
            mPdfDocumentView.setShowScrollBar(show);
        }

        if (mShowAnimation != null) {
            mShowAnimation.cancel();
        }

        if (mHideAnimation != null) {
            mHideAnimation.cancel();
        }

        if (show) {
            if (mFastScrollBar.getVisibility() == View.VISIBLE) {
                return;
            }

            if (!animation) {
                mFastScrollBar.setVisibility(View.VISIBLE);
            } else {
                if (mShowAnimation == null) {
                    mShowAnimation = AnimationUtils.loadAnimation(
                            PDFActivityNormal.this, R.anim.anim_right_in);
                }

                mFastScrollBar.setVisibility(View.VISIBLE);
                mFastScrollBar.startAnimation(mShowAnimation);
            }
        } else {
            if (mFastScrollBar.getVisibility() != View.VISIBLE) {
                return;
            }

            // 隐藏
            if (!animation) {
                mFastScrollBar.setVisibility(View.INVISIBLE);
            } else {
                if (mHideAnimation == null) {
                    mHideAnimation = AnimationUtils.loadAnimation(
                            PDFActivityNormal.this, R.anim.anim_right_out);
                    mHideAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mFastScrollBar.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                mFastScrollBar.startAnimation(mHideAnimation);
            }
        }
    }

    /**
     * 根据滚动速度判断是否需要显示fastScrollBar
     */
    private boolean shouldShowFastScrollBar(long now, int offsetY) {
        if (mScrollStartTime < 0 || mScrollStartOffset < 0) {
            mScrollStartTime = now;
            mScrollStartOffset = offsetY;
            return false;
        } else {
            boolean result = false;
            if (now - mScrollStartTime > 200) {
                double speed = Math.abs(offsetY - mScrollStartOffset) * 1.0 / (now - mScrollStartTime) * 1000;
                if (null != mPdfDocumentView && speed > (mPdfDocumentView.getHeight() * 2.5f)) {
                    result = true;
                } else {
                    mScrollStartTime = now;
                    mScrollStartOffset = offsetY;
                }
            }
            return result;
        }

    }

    @Override
    public void onDocumentLayoutInitialized() {
    }

    /**
     * Clears strokes not yet written, then removes saved annotations in the background.
     */
    public void clearAllAnnot() {
        if (getIsfTrackView() != null) {
            getIsfTrackView().clearStrokes();
        }
        doRemoveAnnot();
    }

    @Override
    public void showPdfSelectedDialog(PdfSelectedInfo selectedInfo, float x, float y, boolean allSelected) {

    }

    /**
     * Type 1 copies the selected text; type 3 copies the first selected image through
     * CopyImageTask; type 109, a whole-page selection, copies an image when the first area is type
     * 3 and the text otherwise. Image copies return before the toast, and any other type returns
     * silently.
     */
    @Override
    public void actionCopy(PdfSelectedInfo selectedInfo) {
        if (selectedInfo.getInfoType() == 1) {
            ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("", selectedInfo.getSelectedText());
            if (mClipboardManager != null) {
                mClipboardManager.setPrimaryClip(mClipData);
            }
        } else if (selectedInfo.getInfoType() == 3) {//复制选中的图片
            List<SelectedArea> selectedAreaList = selectedInfo.getSelectedAreaList();
            if (selectedAreaList != null && selectedAreaList.size() > 0) {
                new CopyImageTask().execute(selectedAreaList.get(0).getImageObject());
                return;
            }
        } else if (selectedInfo.getInfoType() == 109) {//复制全选的内容
            List<SelectedArea> selectedAreaList = selectedInfo.getSelectedAreaList();
            if (selectedAreaList == null || selectedAreaList.size() <= 0) {
                return;
            }
            if (selectedAreaList.get(0).getType() == 3) {

                new CopyImageTask().execute(selectedAreaList.get(0).getImageObject());
                return;

            } else {
                ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("", selectedInfo.getSelectedText());
                if (mClipboardManager != null) {
                    mClipboardManager.setPrimaryClip(mClipData);
                }
            }
        } else {
            return;
        }
        showToastMessage(getText(R.string.yozopdf_text_copied).toString());
    }

    @Override
    public void actionHighlight(PdfSelectedInfo selectedInfo) {
        // Marks the document as having changes by enabling save.
        mPdfDocumentView.addHighlight(selectedInfo);
        setViewEnable(mSaveImage, true);
    }

    @Override
    public void actionCancelHighlight(PdfSelectedInfo selectedInfo) {
        mPdfDocumentView.removeHighlight(selectedInfo);
        setViewEnable(mSaveImage, true);
    }

    @Override
    public void actionBrush() {

    }

    @Override
    public void actionSave(PdfSelectedInfo selectedInfo) {
        List<SelectedArea> selectedAreaList = selectedInfo.getSelectedAreaList();
        if (selectedAreaList != null && selectedAreaList.size() > 0) {
            new SaveImageTask().execute(selectedAreaList.get(0).getImageObject());
        }
    }

    /**
     * Renders the selected image region to a temporary PNG; the result is {success, file or
     * exception}.
     */
    private class CopyImageTask extends AsyncTask<PdfImagePageObject, Integer, Object[]> {
        @Override
        protected Object[] doInBackground(PdfImagePageObject... pdfImagePageObjects) {
            Object[] ret = new Object[2];
            ret[0] = true;
            try {
                if (pdfImagePageObjects[0] == null) {

                } else {
                    File file = getImageFileName("tmp.png", true);
                    FileOutputStream fOut = null;
                    boolean succeed = true;
                    try {
                        fOut = new FileOutputStream(file);
                        PdfImagePageObject obj = pdfImagePageObjects[0];
                        RectF src_rectf = obj.getRectF();
                        SizeF pdfPointSize = mPdfiumCore.getPagePointSize(mPdfDocument, obj.getPageIndex());
                        // The bitmap takes the image rectangle's size, and the page is drawn at
                        // its point size shifted by minus left and minus top, so only that region
                        // lands on it: a 300 by 150 rectangle at (100, 200) on a 612 by 792 page
                        // gives a 300 by 150 bitmap with the page drawn at (-100, -200).
                        Bitmap bitmap = Bitmap.createBitmap((int) src_rectf.width(), (int) src_rectf.height(), Bitmap.Config.ARGB_8888);
                        mPdfiumCore.renderPageBitmap(mPdfDocument, bitmap, obj.getPageIndex(), -(int) src_rectf.left, -(int) src_rectf.top, (int) pdfPointSize.getWidth(), (int) pdfPointSize.getHeight(), false);

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } catch (Exception ex) {
                        succeed = false;
                        ex.printStackTrace();
                        file.delete();
                        file = null;
                    } finally {
                        if (null != fOut) {
                            fOut.close();
                        }
                    }

                    if (succeed) {
                        ret[0] = true;
                        ret[1] = file;
                    } else {
                        ret[0] = false;
                        ret[1] = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ret[0] = false;
                ret[1] = ex;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object[] files) {

        }
    }

    /**
     * Same rendering as CopyImageTask into a non-temporary file; here a null image object leaves
     * the success slot null.
     */
    private class SaveImageTask extends AsyncTask<PdfImagePageObject, Integer, Object[]> {
        @Override
        protected Object[] doInBackground(PdfImagePageObject... pdfImagePageObjects) {
            Object[] ret = new Object[2];
            if (pdfImagePageObjects[0] == null) {

            } else {
                File file = getImageFileName("pdf.png", false);
                FileOutputStream fOut = null;
                try {
                    boolean succeed = true;
                    try {
                        fOut = new FileOutputStream(file);
                        PdfImagePageObject obj = pdfImagePageObjects[0];
                        RectF src_rectf = obj.getRectF();
                        SizeF pdfPointSize = mPdfiumCore.getPagePointSize(mPdfDocument, obj.getPageIndex());
                        Bitmap bitmap = Bitmap.createBitmap((int) src_rectf.width(), (int) src_rectf.height(), Bitmap.Config.ARGB_8888);
                        mPdfiumCore.renderPageBitmap(mPdfDocument, bitmap, obj.getPageIndex(), -(int) src_rectf.left, -(int) src_rectf.top, (int) pdfPointSize.getWidth(), (int) pdfPointSize.getHeight(), false);

                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } catch (Exception ex) {
                        succeed = false;
                        ex.printStackTrace();
                        if (null != file) {
                            file.delete();
                        }

                        file = null;
                    } finally {
                        if (null != fOut) {
                            fOut.close();
                        }
                    }

                    if (succeed) {
                        ret[0] = true;
                        ret[1] = file;
                    } else {
                        ret[0] = false;
                        ret[1] = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ret[0] = false;
                    ret[1] = ex;
                    file = null;
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Object[] files) {

        }

        @Override
        protected void onCancelled(final Object[] ret) {

        }
    }

    /**
     * Builds the document view like createUI2_show but checks the current orientation for the zoom
     * limit, does not change the container's visibility and adds no watermark.
     */
    public void showDocument() {
        mOpened = true;
        ZoomModel zoomModel = new ZoomModel();

        if (isLandSpace()) {
            zoomModel.setZoomValue_Max(3.0f);
        }
        mPdfDocumentView = new PdfDocumentView(this, this, zoomModel, mPdfiumCore, mPdfDocument);

        mPdfDocumentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDocumentLayout.addView(mPdfDocumentView);
        mPdfDocumentView.setIsfTrackView(getIsfTrackView());
        setModifyCallback();

        mPdfDocumentView.setSearchState(searchState);
        mPdfDocumentView.setPaintSearchState(searchPaintState);
        mPdfDocumentView.setFocusPageIndex(pageFocus, false);
        mPdfDocumentView.goToPage(pageToGoTo, distanceX, distanceY);
        mPdfDocumentView.showDocument();

        pageToGoTo = 0;
        distanceX = 0;
        distanceY = 0;
    }

    private boolean isLandSpace() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * In landscape the maximum zoom is raised to 3. The view is added and the container shown
     * before the ink layer and listener are connected; pending search, focus and jump settings are
     * applied and the jump target reset to 0.
     */
    public void createUI2_show() {
        mOpened = true;
        ZoomModel zoomModel = new ZoomModel();

        if (mIsLandscape) {
            zoomModel.setZoomValue_Max(3.0f);
        }
        mPdfDocumentView = new PdfDocumentView(this, this, zoomModel, mPdfiumCore, mPdfDocument);

        mPdfDocumentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDocumentLayout.addView(mPdfDocumentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDocumentLayout.setVisibility(View.VISIBLE);

        mPdfDocumentView.setIsfTrackView(getIsfTrackView());
        setModifyCallback();

        mPdfDocumentView.setSearchState(searchState);
        mPdfDocumentView.setPaintSearchState(searchPaintState);

        mPdfDocumentView.setFocusPageIndex(pageFocus, false);
        mPdfDocumentView.goToPage(pageToGoTo, distanceX, distanceY);

        mPdfDocumentView.showDocument();
        pageToGoTo = 0;
        distanceX = 0;
        distanceY = 0;

        // The watermark view is added after the document view, so as a later child it is drawn on
        // top of the document.
        if (null != waterMarkText && waterMarkText.trim().length() > 0) {
            WatermarkTextDrawable watermarkDrawable = new WatermarkTextDrawable(this, waterMarkText, waterMarkTextColor, waterMarkTextSize);
            ImageView view = new ImageView(this);
            view.setImageDrawable(watermarkDrawable);
            mDocumentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    /**
     * page is a zero-based index, so page 9 means ten pages.
     */
    @Override
    public void onDocumentViewPageLayout(int page) {
        mDocumentAllPages = page + 1;

        if (mFileName != null && !this.mDocumentPositionInfoLoaded) {
            if (mFileName.contains("")) {

            } else {

            }
        }
        mPageCount = mDocumentAllPages;
    }

    @Override
    public boolean onDragging(int nextIndex) {
        return true;
    }

    @Override
    public void onDraggingEnd() {
    }

    /**
     * Uses the intent's "File_Name" extra as the display name; back cannot dismiss the dialog, but
     * its cancel action leaves through onBackPressed.
     */
    public void showLoadingDialog() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("File_Name");
        mNewDialog = new PdfFileLoadingDialog(this, mFileName, name);
        mNewDialog.setCancelable(false);
        mNewDialog.show();
        mNewDialog.setOnFileLoadCancelListener(new PdfFileLoadingDialog.OnFileLoadCancelListener() {
            @Override
            public void onFileLoadCancel() {
                PDFActivityNormal.this.onBackPressed();
            }
        });
    }

    /**
     * Any scroll hides the toolbars unless a programmatic jump has fixed them; a non-zero rate
     * also hides the to-top tip.
     */
    @Override
    public void onScrolling(int scrollRate) {
        mRecordPosition = true;
        if (!mFixedShowBar) {
            mNeedShowBar = false; //控制是否显示工具bar
            if (0 != scrollRate) {
                showOrHideBar(false);
            }
        }
        if (00 != scrollRate) {
            hideToTopTip();
        }
    }

    @Override
    public void onCurrentPageIndex(int index) {
        onPageScrolled(index);
    }

    @Override
    public float getTitleTranslationY() {
        return 0;
    }

    /**
     * For documents with more than one page, when the rounded document position differs from the
     * bar's offset, the bar may be revealed by a fast scroll and is then moved to match.
     */
    @Override
    public void onScrollingEx(int page, float scrollRate, float offsetY, float nowY) {
        if (mPageCount > 1 && mFastScrollBar != null) {
            if (Math.round(nowY) != Math.round(mFastScrollBar.getOffset())) {
                if (Math.round(nowY) != Math.round(mFastScrollBar.getOffset())) {
                    if (!fastScrollBarVisible()) {
                        if (shouldShowFastScrollBar(SystemClock.uptimeMillis(), Math.round(nowY))) {
                            showOrHideFastScrollBar(true, true);
                        }
                    }
                }
                mFastScrollBar.setValue(offsetY, nowY, scrollRate);
            }
        }
        // Every scroll event resets the speed sample one second later, so the speed measurement
        // starts over after a second without scrolling.
        mHandler.removeMessages(MESSAGE_CLEAR_SCROLL_INFO);
        mHandler.sendEmptyMessageDelayed(MESSAGE_CLEAR_SCROLL_INFO, 1000);

        // The hide countdown is re-armed only while the bar is visible, so it hides 1000 ms after
        // the last scroll event.
        mHandler.removeMessages(MESSAGE_HIDE_FAST_SCROLL_BAR);
        if (fastScrollBarVisible()) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_FAST_SCROLL_BAR, HIDE_SCROLL_BAR_DELAY);
        }

        hideLastPosition();
    }


    /**
     * Dismisses the page number at once, releases the toolbars held by a jump and, in an editing
     * mode, re-runs initEnvData.
     */
    @Override
    public void onScrollingStopped() {
        onPageNumberDismiss(0);
        mFixedShowBar = false;

        if (mStateType != MODE_PARENT) {
            initEnvData();
        }
    }

    @Override
    public void onFling(final float velocityX, final float velocityY) {
    }


    /**
     * Stops the fling; at the bottom of a document of ten or more pages it shows the to-top tip,
     * hidden again after five seconds.
     */
    @Override
    public void onScrollingTopOrBottom(boolean isTop) {
        if (mPdfDocumentView != null) {
            mPdfDocumentView.stopScroller();
        }

        if (!(mPdfiumCore.getPageCount(mPdfDocument) < 10)) {
            if (!isTop) {
                showToTopTip();
                startTimer();
            }
        }
    }

    public abstract void onPageScrolled(int index);

    /**
     * Posted to mHandler, so the view updates after the current message finishes and on the
     * handler's thread.
     */
    public void initEnvData() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mPdfDocumentView != null) {
                    mPdfDocumentView.initEnvData(mStateType, mIsLandscape);
                }
            }
        });
    }

    /**
     * Jumps only when the target is not already fully visible. Offsets are fractions of bIterRect:
     * a left of 150 inside a rectangle starting at 0 with width 600 gives 0.25. The toolbars are
     * held during the jump, and editing modes refresh environment data afterwards.
     */
    public void goToPage(int pageIndex, RectF bIterRect, RectF rect) {
        if (!mPdfDocumentView.getViewRect().contains(rect)) {
            mFixedShowBar = true;
            float distanceX = (rect.left - bIterRect.left) / bIterRect.width();
            float distanceY = (rect.top - bIterRect.top) / bIterRect.height();
            mPdfDocumentView.goToPage(pageIndex, distanceX, distanceY);
            if (mStateType != MODE_PARENT) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPdfDocumentView.initEnvData(mStateType, mIsLandscape);
                    }
                });
            }
        }

    }

    public void isCurrentVersion() {
    }

    /**
     * Fetches the count from Pdfium once and caches it; returns 0 while the core or document is
     * missing.
     */
    public int getPageCount() {
        int pageCount = 0;
        if (mPdfiumCore != null && mPdfDocument != null) {
            if (mPageAllCount == -1) {
                mPageAllCount = mPdfiumCore.getPageCount(mPdfDocument);
            }
            if (mPageAllCount != -1) {
                pageCount = mPageAllCount;
            }
        }
        return pageCount;
    }

    /**
     * Converts Pdfium's integer page size to floats.
     */
    protected SizeF getPageSize(int index) {
        Size size = mPdfiumCore.getPageSize(mPdfDocument, index);
        return new SizeF(size.getWidth(), size.getHeight());
    }


    /**
     * initCatelogues must run first, since the task adds items to mCatelogues.
     */
    public void loadCateloguesData() {
        new CateloguesTask().execute();
    }

}
