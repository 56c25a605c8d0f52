/*
 * Hosts the PDF viewer screen. It works out which file to open from the launching intent: path
 * extras, a file URI, a content URI that is mapped to a path or copied into a local folder, or a
 * yozoapppdf link with query parameters. It opens that file through the inherited open method and
 * then adapts the title bar to a start type. The title-bar tool group switches between reading and
 * a signing mode, in which an ink track view draws with a pen chosen in a popup, with an eraser
 * and a split-control toggle. On orientation changes the scroll position is captured, the document
 * view is disposed and the UI is rebuilt after a short delay. Leaving goes through doBackPress,
 * which either asks about unsaved changes or returns a result, sends a close broadcast and deletes
 * a temporary folder; a recent-paths file in app storage is also read and written here.
 */
package com.syrotro.pdf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.github.barteksc.pdfviewer.isf.edit.EditHistory;
import com.syrotro.R;
import com.syrotro.catalog.CatalogueItem;
import com.syrotro.config.DrawingState;
import com.syrotro.shared.ShapeContentWriter;
import com.syrotro.pdf.pdfui.PdfSkipPageDialog;
import com.syrotro.pdf.ui.widget.RadioToolButton;
import com.syrotro.pdf.ui.widget.ToolRadioGroup;
import com.syrotro.pdf.tools.FileTool;
import com.syrotro.pdf.widget.PenAttrPop;
import com.syrotro.pdf.widget.SelectSavePathDialog;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.thumbnail.PdfThumbnailAdapter;
import com.syrotro.thumbnail.ThumbnailLoader;
import com.syrotro.ui.PdfMorePup;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Serves as the click listener for items built into the more popup, answers the ShapeContentWriter
 * annotation getters with fixed values, and receives page choices from the thumbnail grid. Most of
 * the state it works on, such as mPdfDocumentView, mFilePath, mFileName and the save fields, comes
 * from PDFActivityNormal.
 */
public class PDFActivity extends PDFActivityNormal implements View.OnClickListener, ShapeContentWriter, PdfThumbnailAdapter.OnGridItemClickListener {

    /**
     * Content authority compared case-insensitively in initData; for URIs with it, "/external" in
     * the path is replaced by the external storage root to get a file path.
     */
    private static final String FILEPROVIDER_WEIXIN_CONTENT_URI = "com.tencent.mm.external.fileprovider";
    /**
     * Content authority compared case-insensitively in initData; for URIs with it,
     * "/external_files" is removed from the path to get a file path.
     */
    private static final String FILEPROVIDER_QQ_CONTENT_URI = "com.tencent.mobileqq.fileprovider";

    int[] penAttr;
    /**
     * Created on the first pen-attribute tap; whether it exists decides whether setSignMode and
     * the attribute button use the default pen or the popup's stored selection.
     */
    PenAttrPop penAttrPop;
    protected PdfPhoneLockScreenObserver lockScreenObserver;

    private static final String TAG = "PDFActivity";
    private int sideMode = -1;
    /**
     * Launch mode, read from the Start_Type extra (default 1) or from a yozoapppdf link; it is -1
     * only until initData runs. loadComplete treats 0 as preview, 2, 3 and 7 as opening straight
     * into signing, and 6 as reading without the sign button.
     */
    private int startType = -1;
    /**
     * File Uri of the resolved path, set in initView; lunchHome returns it as result data when no
     * save path has been set.
     */
    public Uri fileUri;
    Context context;
    /**
     * Keys are the raw intent data strings and values the local paths their content was copied to,
     * so reopening the same URI can delete the older copy.
     */
    private SharedPreferences sp;//用来存取uri与路径的map
    private Context mContext;

    /**
     * Static, so the split-control choice outlives one activity instance; it is flipped by the
     * sign_split button and forced on when signing is chosen on devices whose model starts with
     * "EBEN".
     */
    public static boolean IS_SPLIT_CONTROL;

    /**
     * A new popup is assigned on each tap of the more button; onClick and onConfigurationChanged
     * dismiss whichever one is current.
     */
    PdfMorePup moreDialog;
    /**
     * Side panel that hosts the thumbnail grid; it is null until initView has looked it up, and
     * dispatchTouchEvent checks for that.
     */
    RelativeLayout pdfThumbView;

    //权限请求数组
    public static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private TaskReceiver mTaskReceiver = null;

    private Timer mTimer = null;
    /**
     * Holds the timer from onPageNumberDismiss(int); it is replaced on each call and cancelled in
     * onPause.
     */
    private Timer mPageNumberTimer = null;

    /**
     * At most one skip-page dialog exists at a time: showSkipPageDialog and doBackPress dismiss
     * and clear it.
     */
    private PdfSkipPageDialog mPdfSkipPageDialog = null;

    @Override
    public void resetSaveButtonState() {

    }

    @Override
    public void hideToTopTip() {

    }

    @Override
    public void showToTopTip() {

    }

    @Override
    public void removeZoomValueView() {

    }

    private boolean mCurrentTipHide = false;

    /**
     * Rebuilds the document area after an orientation change. The old views are removed first, and
     * a new UI is built only when a document is open. Ink strokes on the track view are then
     * cleared so none carry over into the rebuilt layout.
     */
    private Runnable mConfigChangeRunnable = new Runnable() {

        @Override
        public void run() {
            mDocumentLayout.removeAllViews();
            if (mOpened) {
                createUI();
                IsfTrackView trackView = (IsfTrackView) findViewById(R.id.yozopdf_application_frame_trackView);
                trackView.clearStrokes();
            }
        }

    };

    /**
     * Copies the scroll view's state into inherited fields (pageToGoTo, distanceX, distanceY,
     * pageFocus and the two search flags) that outlive the view, then disposes it. Pending ink is
     * drawn to memory and the scroller stopped before the position is read, and dispose comes last
     * because the view cannot be queried after it.
     */
    private void do_configurationChanged(Configuration newConfig) {

        if (IS_SCROLL_VIEW) {
            if (mPdfDocumentView != null) {
                drawPathToMemory(false);
                mPdfDocumentView.stopScroller();
                pageToGoTo = mPdfDocumentView.getPageToGoTo(false);
                PointF pointF = mPdfDocumentView.getDistanceXY(false);
                distanceX = pointF.x;
                distanceY = pointF.y;
                pageFocus = mPdfDocumentView.getFocusPageIndex();
                searchState = mPdfDocumentView.isSearchState();
                searchPaintState = mPdfDocumentView.isPaintSearchState();
                mPdfDocumentView.dispose();
                mPdfDocumentView = null;
            }
        }

        // Landscape and portrait get different window background colours, which show around the
        // document.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
            getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.yozopdf_sign_dialog_split_bg));
        } else {
            mIsLandscape = false;
            getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.yozopdf_white));
        }

        // The rebuild is posted 50 ms later on the container. Removing any pending post first
        // means several changes in quick succession lead to a single rebuild.
        View rootView = findViewById(R.id.yozopdf_application_frame_container);
        rootView.removeCallbacks(mConfigChangeRunnable);
        rootView.postDelayed(mConfigChangeRunnable, 50L);

    }

    /**
     * Signing mode is left first, so brush state is reset before any views are rebuilt. The
     * rebuild itself runs only once makeButtonsView has set mUICreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mInitBrush) {
            exitBrush();
            mAnnotScroolMode = false;
            mAnnotMode = false;
        }


        if (mUICreated) {
            do_configurationChanged(newConfig);
        }

        // Reapplies bottom gravity and full width to a loading dialog that is showing, so it spans
        // the new screen width.
        if (mNewDialog != null && mNewDialog.isShowing()) {
            Window loadingWindow = mNewDialog.getWindow();
            if (loadingWindow != null) {
                WindowManager.LayoutParams loadingWp = loadingWindow.getAttributes();
                loadingWp.gravity = Gravity.BOTTOM;
                loadingWp.width = WindowManager.LayoutParams.FILL_PARENT;
                loadingWindow.setAttributes(loadingWp);
            }
        }

        // Both popups are dismissed rather than moved, so neither stays laid out for the old
        // orientation.
        if (penAttrPop != null && penAttrPop.isShowing())
            penAttrPop.dismiss();

        if (moreDialog != null && moreDialog.isShowing())
            moreDialog.dismiss();

        // Portrait shows the file name only in preview mode (startType 0), centred; landscape
        // shows it in every mode. initData applies the same rule when the screen starts.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {

            if (startType == 0) {
                ((TextView) findViewById(R.id.file_name)).setGravity(Gravity.CENTER);
                findViewById(R.id.file_name).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.file_name).setVisibility(View.GONE);

            }

        } else
            findViewById(R.id.file_name).setVisibility(View.VISIBLE);

    }


    /**
     * Builds the document UI only in scroll-view mode; when IS_SCROLL_VIEW is false nothing is
     * created here.
     */
    public void createUI() {
        if (IS_SCROLL_VIEW) {
            createUI2();
        }
    }


    /**
     * The pre step sets up the toolbar button states, then the inherited show step displays the
     * document.
     */
    public void createUI2() {

        createUI2_pre();
        createUI2_show();

    }

    /**
     * Button states, and with them mUICreated, are set up only while SaveState.mSaveEnable is
     * true, so configuration changes trigger a rebuild only after that has happened once.
     */
    @Override
    public void createUI2_pre() {
        if (SaveState.mSaveEnable) {
            makeButtonsView();
        }
    }


    /**
     * While the thumbnail panel is showing, a touch-down whose x lies beyond the panel's width
     * hides the panel, clears the thumbnail cache and consumes the event, so the tap does not also
     * reach the document. Comparing x with the width alone treats the panel as starting at the
     * left edge. Every other event passes through unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && pdfThumbView != null
                && pdfThumbView.isShown() && (int) ev.getX() > pdfThumbView.getWidth()) {
            pdfThumbView.setVisibility(View.GONE);
            closeThumbView();

            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void closeThumbView() {
        recycleMemory();
    }

    /**
     * Empties the shared ThumbnailLoader cache, releasing rendered thumbnails; it runs when the
     * panel closes and in onDestroy.
     */
    private void recycleMemory() {
        ThumbnailLoader.getInstance().getCache().clear();
    }

    /**
     * Loading the document waits for storage permissions. When they are already granted, or the
     * SDK is below VERSION_CODES.M, initViewAndData runs here; otherwise it runs from
     * onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;// 获取当前上下文
        setContentView(R.layout.yozo_ui_activity_pdf2);

        Intent intent = getIntent();
        // When the forbid_screenshot extra is set, FLAG_SECURE keeps the window out of screenshots
        // and non-secure displays.
        if (intent.getBooleanExtra("forbid_screenshot", false)) {
            //禁止截屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Mode 0 is MODE_PRIVATE, so only this app can read the URI-to-path store.
        sp = getSharedPreferences("contentpath", 0);// 用来存取uri与路径的map

        mContext = this;
        mDocumentLayout = (RelativeLayout) findViewById(R.id.yozopdf_application_frame_container);
        //API大于6.0申请访问权限
        boolean hasPermission = true;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //申请读写权限
            hasPermission = requestRuntimePermissions(this, PERMISSIONS_STORAGE);
        }
        if (hasPermission) {
            initViewAndData();
        }
    }

    /**
     * 动态申请权限
     *
     * @return 如果已有该权限，返回true；否则申请该权限，并返回false
     */
    public static boolean requestRuntimePermissions(Activity activity, String[] permissions) {
        // Only permissions not yet granted are collected, so a partly granted set asks for the
        // rest alone.
        List<String> permissionList = new ArrayList<String>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }

        if (!permissionList.isEmpty()) {
            // The false return tells onCreate to wait for onRequestPermissionsResult, which does
            // not check request code 1.
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
            return false;
        }

        return true;
    }

    /**
     * Loads the document only when every requested permission was granted; any denial deletes the
     * temporary ramdisk folder and closes the screen. An empty result array, as the platform
     * delivers when the request is interrupted, does nothing, and the screen stays without a
     * document.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            List<String> deniedList = new ArrayList<String>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
            }
            if (deniedList.isEmpty()) {
                initViewAndData();
            } else {
                deleteDir();
                finish();
            }
        }
    }

    /**
     * initData runs first: it resolves the path, opens the document and sets startType. The steps
     * after it wire up the title-bar listeners and the scroll bar.
     */
    private void initViewAndData() {
        initData();
        setPlayFunction();
        setFileFunctions();
        setContinueFromLastPositionFuns();
        // 锁屏广播接收器
        lockScreenObserver = new PdfPhoneLockScreenObserver(new Handler(), this);

        findViewById(R.id.title_bar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is skipped when needSave reports nothing to save.
                if (needSave()) {
                    processSaveEvent(SAVE_TARGET.SAVE_NORMAL);
                }
            }
        });

        // Reading is the initial tool. Choosing sign mode opens the signing toolbar; choosing read
        // closes it and leaves brush mode.
        ToolRadioGroup tool_ti = (ToolRadioGroup) findViewById(R.id.tool_ti);
        tool_ti.setCheckedId(R.id.title_bar_read);
        tool_ti.setOnCheckedChangeListener(new ToolRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToolRadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.title_bar_read) {
                    annotModeChanged(false);
                    findViewById(R.id.layout_sign).setVisibility(View.GONE);
                } else if (checkedId == R.id.title_bar_sign) {
                    setSignMode();
                    findViewById(R.id.layout_sign).setVisibility(View.VISIBLE);
                    // On devices whose model name starts with "EBEN", split control is switched on
                    // in the static flag, the track view and the button each time signing is
                    // chosen.
                    if (Build.MODEL.startsWith("EBEN")) {
                        IS_SPLIT_CONTROL = true;
                        getIsfTrackView().setSplitControl(true);
                        findViewById(R.id.sign_split).setSelected(true);
                    }
                }
            }
        });
        findViewById(R.id.title_bar_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeApp();
            }
        });
        findViewById(R.id.title_bar_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh popup is built on each tap with a single preview entry. Its id,
                // button_preview, routes the tap to onClick, which opens the thumbnail side panel.
                moreDialog = new PdfMorePup(PDFActivity.this);
                ArrayList<TextView> textViews = new ArrayList<>();
                addItemYhongyou(textViews, "预览", R.id.button_preview);
                moreDialog.initView(textViews);
                View more = findViewById(R.id.title_bar_more);
                moreDialog.showAsDropDown(more);
            }
        });

        initScrollBar();
    }

    /**
     * Resolves the string resource, then builds the same item as the String overload.
     */
    private void addItemYhongyou(List<TextView> list, int stringId, int buttonId) {
        addItemYhongyou(list, getString(stringId), buttonId);
    }

    /**
     * Builds a bold 18sp popup item whose view id is the button id, so onClick can tell items
     * apart. Margins are 20, 15, 40 and 15 dp for left, top, right and bottom.
     */
    private void addItemYhongyou(List<TextView> list, String title, int buttonId) {
        TextView textView = new TextView(this);
        textView.setTextColor(getResources().getColor(R.color.pdf_yozo_ui_main_text_title_color));
        textView.setText(title);
        textView.setTextSize(18);
        textView.setId(buttonId);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(com.syrotro.util.DensityUtil.dp2px(20), com.syrotro.util.DensityUtil.dp2px(15),
                com.syrotro.util.DensityUtil.dp2px(40), com.syrotro.util.DensityUtil.dp2px(15));
        textView.setLayoutParams(params);
        list.add(textView);
    }

    private void preLoadPdfImage(int pageNum, boolean isPre) {

    }

    private void checkTaskUpdate() {
    }

    public void TitleRename(String title) {
        // A cancelled save-as passes null: like an empty name, it leaves the title as it is.
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView) findViewById(R.id.file_name);
            textView.setText(title);
        }
    }

    @Override
    public void onPageScrolled(int progressPage) {
        int pageCount = getPageCount();
    }

    /**
     * With current set to true this returns the document view's current page, not a count; with
     * false it asks pdfium for the total number of pages.
     */
    public int getPageCount(boolean current) {
        if (current) {
            return mPdfDocumentView.getCurrentPage();
        }
        return mPdfiumCore.getPageCount(mPdfDocument);
    }


    protected void showFileInfoDialog() {

    }


    @Override
    public void showZoomValueView(String zoomVale) {

    }

    @Override
    public void showVersionbt() {

    }

    /**
     * Ends the screen. The result intent carries FileStatus and PageCount; its data points to the
     * saved copy when mSavePath is set and otherwise to the opened file, and fileStatus also
     * serves as the result code. A FILE_CLOSE_STATUS broadcast repeats the status for broadcast
     * receivers, then the temporary folder is removed before finish.
     */
    private void lunchHome() {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("FileStatus", fileStatus);
        bundle.putInt("PageCount", getPageCount());
        returnIntent.putExtras(bundle);
        if (!TextUtils.isEmpty(mSavePath)) {
            Uri uri = Uri.fromFile(new File(mSavePath));
            returnIntent.setData(uri);
        } else if (fileUri != null) {
            returnIntent.setData(fileUri);
        }
        setResult(fileStatus, returnIntent);

        Intent intent = new Intent("FILE_CLOSE_STATUS");
        Bundle bundle_broadcast = new Bundle();
        bundle_broadcast.putInt("FILE_STATUS", fileStatus);
        intent.putExtras(bundle_broadcast);
        sendBroadcast(intent);
        deleteDir();
        finish();
    }

    private void lunchNewHomeTask() {
    }

    private void showTaskPopwindow() {
    }

    private void setPlayFunction() {
    }

    private void showCatelogueSide() {
    }

    /**
     * Runs once the document has loaded: it dismisses the loading dialog and adapts the title bar
     * to startType. Preview (0) hides reading, signing and saving. Types 2, 3 and 7 switch to
     * signing 200 ms later by checking the sign button, and 7 also hides the read button so
     * signing cannot be left from the bar. Type 6 hides signing.
     */
    @Override
    public void loadComplete(int pages) {
        if (mNewDialog != null && mNewDialog.isShowing()) {
            mNewDialog.dismiss();
        }
        onPageNumberDismiss();
        mNeedShowBar = true;
        handleDisconnectFile();
        if (startType == 0) {//预览模式
            findViewById(R.id.title_bar_sign).setVisibility(View.GONE);
            findViewById(R.id.title_bar_read).setVisibility(View.GONE);
            findViewById(R.id.title_bar_save).setVisibility(View.GONE);
            findViewById(R.id.file_name).setVisibility(View.VISIBLE);
        } else if (startType == 2 || startType == 3 || startType == 7) {//批注模式
            if (startType == 7) {
                findViewById(R.id.title_bar_read).setVisibility(View.GONE);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RadioToolButton) findViewById(R.id.title_bar_sign)).setChecked(true);
                }
            }, 200);
        } else if (startType == 6) {
            findViewById(R.id.title_bar_sign).setVisibility(View.GONE);
        }
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isOpenedFile() {
        return false;
    }

    /**
     * Enables save, undo and redo from the save flag and the shared EditHistory, and marks the UI
     * as created, which lets onConfigurationChanged rebuild it.
     */
    private void makeButtonsView() {
        setViewEnable(mSaveImage, SaveState.mSaveEnable);
        setViewEnable(mRedoImage, EditHistory.getDefault().canRedo());
        setViewEnable(mUndoImage, EditHistory.getDefault().canUndo());
        mUICreated = true;
    }

    @Override
    public void expandedOptionView() {
        super.expandedOptionView();
    }

    @Override
    public void hideLastPosition() {
        super.hideLastPosition();
    }

    private void setBackFlag() {

    }

    /**
     * Cancelling and dropping the reference makes a second stop a no-op and lets a new timer be
     * created later.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void stopPageTimer() {
        if (mPageNumberTimer != null) {
            mPageNumberTimer.cancel();
            mPageNumberTimer = null;
        }
    }


    public void changePdfPage(final int pageNo) {
        mPdfDocumentView.goToPage(pageNo, 0, 0);
    }


    public List<CatalogueItem> getCatelogues() {
        return mCatelogues;
    }

    @Override
    public ViewStub getFastScrollBarView() {
        return (ViewStub) findViewById(R.id.yozo_ui_app_frame_fast_scroll_bar_stub);
    }

    @Override
    public IsfTrackView getIsfTrackView() {
        return (IsfTrackView) findViewById(R.id.yozopdf_application_frame_trackView);
    }

    public String getOpenFileName() {
        return mFileName;
    }

    public String getOpenFilePath() {
        return mFilePath;
    }

    /**
     * Searches this app's tasks from getAppTasks for the given id. An id of -1 never matches, so
     * it returns null just as it does for an unknown id.
     */
    private ActivityManager.AppTask getTaskInfo(int taskId) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) {
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                if (taskInfo.id == taskId && taskId != -1) {
                    return appTask;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getTaskInfo, an id of -1 is compared like any other.
     */
    private boolean taskExist(int taskId) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> appTasks = am.getAppTasks();
            for (ActivityManager.AppTask appTask : appTasks) {
                ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
                if (taskInfo.id == taskId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Brings the task forward only when it is found; -1 and unknown ids do nothing.
     */
    private void moveTaskToFront(int taskId) {
        if (taskId != -1) {
            ActivityManager.AppTask appTask = getTaskInfo(taskId);
            if (appTask != null) {
                appTask.moveToFront();
            }
        }
    }

    /**
     * Works out which file to open, trying in order the File_Path extra, then the File_Name extra
     * when that is null or empty, then the intent's data URI. Content URIs become local paths
     * through provider path mapping, the _data column, or a copy into the received folder; file
     * URIs lose their scheme. The display name is then taken from the last path segment and
     * initView opens the file. An empty or "/" extra path opens nothing.
     */
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        startType = getIntent().getIntExtra("Start_Type", 1);
        mFilePath = getIntent().getStringExtra("File_Path");
        if (mFilePath == null || "".equals(mFilePath)) {
            mFilePath = getIntent().getStringExtra("File_Name");
        }
        if (bundle != null) {

            // Without these extras there is no watermark text; size defaults to -1, colour to grey
            // and tiling to off.
            waterMarkText = bundle.getString("WaterMarkText", null);
            waterMarkTextSize = bundle.getInt("WaterMarkSize", -1);
            waterMarkTextColor = bundle.getInt("WaterMarkColor", Color.GRAY);
            waterMarkIsTiled = bundle.getBoolean("WaterMarkTiled", false);
        }
        // Reached only when neither extra gave a path. The data string is decoded first, so
        // percent-escapes are resolved before the prefix checks.
        if (mFilePath == null) {
            Intent intent = getIntent();
            mFilePath = Uri.decode(intent.getDataString());
            if (mFilePath.startsWith("content:")) {
                // Without mounted external storage, a content URI stays as the decoded URI string
                // and is opened as it is.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    Uri uri = Uri.parse(intent.getDataString());
                    String filePath = null;
                    // Example: the path "/external_files/Download/a.pdf" becomes
                    // "/Download/a.pdf".
                    if (FILEPROVIDER_QQ_CONTENT_URI.equalsIgnoreCase(uri.getAuthority())) {//qq的
                        filePath = uri.getPath().replace("/external_files", "");
                        mFilePath = filePath;
                    } else if (FILEPROVIDER_WEIXIN_CONTENT_URI.equalsIgnoreCase(uri.getAuthority())) {//微信的
                        // Example: the path "/external/Download/a.pdf" becomes the external
                        // storage root followed by "/Download/a.pdf".
                        filePath = uri.getPath().replace("/external", Environment.getExternalStorageDirectory().getAbsolutePath());
                        mFilePath = filePath;
                    }
                    // The fallbacks run when no mapped path exists or it cannot be read. Any copy
                    // recorded for this URI on an earlier open is deleted first, so repeated opens
                    // do not pile up copies.
                    if (filePath == null || "".equals(filePath) || !new File(filePath).exists() || !new File(filePath).canRead()) {
                        String path = sp.getString(intent.getDataString(), "");
                        File file = new File(path);
                        if (path != null && file.exists()) {
                            file.delete();
                        }

                        // A readable path from the _data column is used directly, and nothing is
                        // copied.
                        String realPath = getRealPath(uri);
                        if (realPath != null && new File(realPath).exists() && new File(realPath).canRead()) {
                            mFilePath = realPath;
                        } else {

                            // A failure to open the descriptor is logged and leads to the
                            // cursor-based copy in the else branch.
                            ParcelFileDescriptor parcelFileDescriptor = null;
                            try {
                                parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (parcelFileDescriptor != null) {
                                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                                FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                                // Each copy gets its own folder under RECEIVED_DIR, named by the
                                // current time down to the second in
                                // year_month_day_hour_minute_second form.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
                                String path1 = com.syrotro.util.FilePaths.RECEIVED_DIR + File.separator + simpleDateFormat.format(new Date());
                                File saveDir = new File(path1);
                                if (!saveDir.exists()) {
                                    saveDir.mkdirs();
                                }
                                // The name is the last segment of the decoded URI. When it does
                                // not end in one of the listed document extensions (compared in
                                // lower case), the _data column is asked instead, and an
                                // IllegalArgumentException from that keeps the first name.
                                String inputContent = Uri.decode(intent.getDataString());
                                String fileName = baseName(inputContent);
                                if (!fileName.toLowerCase().matches("^.*?\\.(doc|docx|xls|xlsx|ppt|pptx|pdf)$")) {
                                    String[] projection = {MediaStore.Images.Media.DATA};
                                    Intent intent1 = getIntent();
                                    Uri uri1 = intent1.getData();
                                    Cursor cursor = getContentResolver().query(uri1, projection, null, null, null);
                                    if (cursor != null) {
                                        cursor.moveToFirst();
                                        try {
                                            String column_index = cursor.getString(0);
                                            fileName = baseName(column_index);
                                        } catch (IllegalArgumentException e) {
                                        }
                                    }
                                }
                                // If the output file cannot be created, the input is still read
                                // through but nothing is written, and mFilePath still points at
                                // the intended file.
                                File file1 = new File(path1, fileName);
                                FileOutputStream fileOutputStream = null;
                                try {
                                    fileOutputStream = new FileOutputStream(file1);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Copies in 512-byte blocks until read returns 0 or -1; a read
                                // error sets the length to 0 and ends the loop.
                                int length = 0;
                                byte[] bytes = new byte[512];
                                try {
                                    length = fileInputStream.read(bytes);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                while (length > 0) {
                                    if (fileOutputStream != null) {
                                        try {
                                            fileOutputStream.write(bytes, 0, length);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        length = fileInputStream.read(bytes);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        length = 0;
                                    }
                                }
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    fileInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                mFilePath = path1 + File.separator + fileName;
                            } else {
                                // Runs when no descriptor could be opened. The name comes from
                                // DISPLAY_NAME, with the last row winning, and the content is then
                                // streamed from the intent data into RECEIVED_DIR.
                                Cursor c = null;
                                try {
                                    c = getContentResolver().query(Uri.parse(mFilePath),
                                            new String[]{"_id", MediaStore.Images.Media.DATA,
                                                    MediaStore.Images.Media.DISPLAY_NAME,
                                                    MediaStore.Images.Media.SIZE}, null, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (c != null) {
                                    String fileName = "";
                                    try {
                                        int index = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                                        while (c.moveToNext()) {
                                            fileName = baseName(c.getString(index));
                                        }
                                        mFilePath = com.syrotro.util.FilePaths.RECEIVED_DIR + "/" + fileName;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // When no name can be read, the file is called "Email-"
                                        // followed by a random number from 0 to 9999.
                                        int e8 = (int) (Math.random() * 10000);
                                        mFilePath = com.syrotro.util.FilePaths.RECEIVED_DIR + "/Email-" + e8;
                                    } finally {
                                        c.close();
                                    }
                                } else {
                                    int e8 = (int) (Math.random() * 10000);
                                    mFilePath = com.syrotro.util.FilePaths.RECEIVED_DIR + "/Email-" + e8;
                                }

                                try {
                                    InputStream instream = getContentResolver().openInputStream(
                                            getIntent().getData());
                                    if (instream != null) {
                                        // An existing file must be deleted because the stream
                                        // below opens in append mode; otherwise a reopened file
                                        // would be appended to its older copy. When there is no
                                        // existing file, the folder is created instead.
                                        File destFile = new File(mFilePath);
                                        if (destFile.exists()) {
                                            destFile.delete();
                                        } else {
                                            File destDir = new File(com.syrotro.util.FilePaths.RECEIVED_DIR);
                                            if (!destDir.exists()) {
                                                destDir.mkdirs();
                                            }
                                        }

                                        // The first read takes up to 10 bytes, and an empty stream
                                        // (-1) creates no file; later reads use 4096-byte blocks.
                                        byte[] header = new byte[10];
                                        int len = instream.read(header);
                                        if (len != -1) {
                                            FileOutputStream fos = new FileOutputStream(mFilePath, true);

                                            fos.write(header, 0, len);
                                            byte[] temp = new byte[4096];

                                            while ((len = instream.read(temp)) != -1) {
                                                fos.write(temp, 0, len);
                                            }
                                            fos.close();
                                        }
                                    }
                                } catch (FileNotFoundException e1) {
                                    e1.printStackTrace();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // Records which local path this URI was copied to, so the next open of
                            // the same URI can delete it; apply writes asynchronously.
                            SharedPreferences.Editor editor = sp.edit();//编辑
                            editor.putString(intent.getDataString(), mFilePath);//存储
                            editor.apply();//提交
                            // Asks the media scanner to index the new file under the listed office
                            // and PDF MIME types, with no completion callback.
                            MediaScannerConnection.scanFile(
                                    this,
                                    new String[]{mFilePath},
                                    new String[]{"application/msword", "application/pdf", "application/vnd.ms-powerpoint",
                                            "application/vnd.ms-excel"}, null);
                        }
                    }
                }
            } else if (mFilePath.startsWith("file://")) {
                mFilePath = mFilePath.substring(8);
                if (!mFilePath.startsWith("/")) {
                    StringBuffer stringBuffer = new StringBuffer(mFilePath);
                    stringBuffer.insert(0, "/");
                    mFilePath = stringBuffer.toString();
                }
            }

            // The display name is the last path segment with any "primary:" or "home:" prefix
            // removed, so a last segment "primary:a.pdf" gives "a.pdf".
            String[] s = mFilePath.split("/");
            mFileName = s[s.length - 1];
            if (mFileName.startsWith("primary:")) {
                mFileName = mFileName.substring("primary:".length());
            } else if (mFileName.startsWith("home:")) {
                mFileName = mFileName.substring("home:".length());
            }
            initView();
        } else if (!"".equals(mFilePath) && !"/".equals(mFilePath)) {

            String[] s = mFilePath.split("/");
            mFileName = s[s.length - 1];
            if (mFileName.startsWith("primary:")) {
                mFileName = mFileName.substring("primary:".length());
            } else if (mFileName.startsWith("home:")) {
                mFileName = mFileName.substring("home:".length());
            }
            initView();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (startType == 0) {
                ((TextView) findViewById(R.id.file_name)).setGravity(Gravity.CENTER);
                findViewById(R.id.file_name).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.file_name).setVisibility(View.GONE);

            }

        } else
            findViewById(R.id.file_name).setVisibility(View.VISIBLE);
        // The File_Name extra is shown as the title only when both extras are set and differ, so
        // it acts as a display name for the path; otherwise the derived mFileName is shown.
        String fileName = getIntent().getStringExtra("File_Name");
        String filePath = getIntent().getStringExtra("File_Path");
        if (!TextUtils.isEmpty(fileName)
                && !TextUtils.isEmpty(filePath) && !fileName.equals(filePath)) {
            ((TextView) findViewById(R.id.file_name)).setText(fileName);
        } else {

            ((TextView) findViewById(R.id.file_name)).setText(mFileName);
        }
        DrawingState.init(this);


    }

    /**
     * Shows the loading dialog, which loadComplete dismisses, before opening. A yozoapppdf link
     * carries the real path and start type as the File_Path and Start_Type query parameters, which
     * replace the values found so far; the file name is then the text after the last slash.
     */
    public void initView() {
        showLoadingDialog();
        // 通过 yozoapppdf 链接打开时，路径和启动类型在查询参数中
        if (mFilePath.startsWith("yozoapppdf")) {
            Uri data = getIntent().getData();
            mFilePath = data.getQueryParameter("File_Path");
            if (mFilePath != null) {
                mFileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1);
            }
            String startTypeParam = data.getQueryParameter("Start_Type");
            if (!TextUtils.isEmpty(startTypeParam)) {
                startType = Integer.parseInt(startTypeParam);
            }
        }
        ((TextView) findViewById(R.id.tv_pdf_title_name)).setText(mFileName);
        // The Uri and the open call both use the final path, so they must come after the link
        // handling.
        fileUri = Uri.fromFile(new File(mFilePath));
        open(mFilePath, null);
        // The thumbnail panel is looked up here for dispatchTouchEvent and showPreviewSide.
        pdfThumbView = (RelativeLayout) findViewById(R.id.yozo_pdf_side_view);
    }

    /**
     * Returns the text after the last '/', or the whole string when there is none, so "a/b/c.pdf"
     * gives "c.pdf". "." and ".." give an empty name, so a result joined to a folder never refers
     * to that folder or its parent. Null stays null.
     */
    private static String baseName(String name) {
        if (name == null) {
            return null;
        }
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Reads the _data column of the first row and closes the cursor before returning. It returns
     * null when the query gives no cursor, has no rows or lacks the column.
     */
    private String getRealPath(Uri uri) {//uri转path
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            String realPath = null;
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column_index > -1) {
                    realPath = cursor.getString(column_index);
                }
            }
            cursor.close();
            return realPath;
        }
        return null;
    }

    /**
     * Removes the fixed /sdcard/ramdisk/temp folder and its contents when present; it is called
     * when the screen closes and when permissions are denied.
     */
    private void deleteDir() {
        File files = new File("/sdcard/ramdisk/temp");
        if (files.exists())
            FileTool.deleteDir(files);//删除ramdisk目录
    }

    @Override
    public void showOrHideBar() {
    }

    @Override
    public void showOrHideBar(boolean status) {

    }

    /**
     * Reports whether the brush has been initialised (mInitBrush), which is the flag the
     * annotation checks in this class test.
     */
    public boolean isAnnotMode() {
        return mInitBrush;
    }

    /**
     * Drawing state is reset before the flag is cleared, so onConfigurationChanged and
     * setAnnotScroolMode afterwards see brush mode as off.
     */
    public void exitBrush() {
        drawStateReset();
        mInitBrush = false;
    }

    @Override
    public void enterAnnotMode() {
        showOrHideBar(true);
    }

    /**
     * The mode is applied through setStateType and also stored in mStateType; the drawing paths
     * below keep both in step the same way.
     */
    public void enterEraserMode() {
        setStateType(MODE_ERASER);
        mStateType = MODE_ERASER;
    }

    private void enterPlay(int startPageNum) {

    }


    private void savePositionWhenOnPause() {

        savePositionOfOpenedProgress();

    }

    private void savePositionWhenClose() {

        savePositionOfOpenedProgress();

    }

    @Override
    public void onPageNumberDismiss() {
    }

    @Override
    public void onPageNumberDismiss(int delayTime) {
        // Cancels any pending timer before scheduling a new one 2000 ms later, so only one is
        // alive; onPause cancels it as well.
        stopPageTimer();
        mPageNumberTimer = new Timer();
        mPageNumberTimer.schedule(new TimerTask() {
            public void run() {
                PDFActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
        }, 2000L);
    }

    @Override
    protected void onDestroy() {
        // Clears the static save flag so a later instance starts with saving disabled, then frees
        // cached thumbnails.
        SaveState.mSaveEnable=false;
        recycleMemory();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lock-screen observer runs only while the screen is in the foreground: it is stopped
        // here and started again in onResume.
        if (lockScreenObserver != null) {
            lockScreenObserver.stopObserver();
        }
        stopTimer();
        stopPageTimer();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lockScreenObserver != null) {
            lockScreenObserver.startObserver();
        }
        checkTaskUpdate();
    }

    public void refreshAnnotData() {
        enterIsfTrackView();
    }


    /**
     * Shared exit path for the back key and closeApp. The skip-page dialog is closed first.
     * Unsaved changes open the save prompt, whose save and discard choices end the screen;
     * otherwise the reading position is saved when a document was opened, and lunchHome finishes.
     */
    @Override
    public void doBackPress() {
        if (mPdfSkipPageDialog != null) {
            mPdfSkipPageDialog.dismiss();
            mPdfSkipPageDialog = null;
        }
        if (needSave()) {
            showSaveDialog();
        } else {
            //添加自动保存信息
            if (mOpened) {
                savePositionWhenClose();
            }
            setBackFlag();
            lunchHome();
        }
    }



    public void setFileFunctions() {

    }

    public void setContinueFromLastPositionFuns() {

    }

    @Override
    public void showCatelogues() {

    }

    /**
     * Replaces any dialog still open with a new one, so at most one is shown.
     */
    public void showSkipPageDialog() {
        if (mPdfSkipPageDialog != null) {
            mPdfSkipPageDialog.dismiss();
            mPdfSkipPageDialog = null;
        }

        mPdfSkipPageDialog = new PdfSkipPageDialog(PDFActivity.this);

        mPdfSkipPageDialog.show();
    }


    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
        if (mNewDialog == null) {

        }
    }


    /**
     * Handles the signing toolbar buttons. The enabled states of enter_sign and sign_eraser mark
     * the active tool: the button for the tool in use is disabled.
     */
    public void onToolbarClick(View view) {
        switch (view.getId()) {
            case R.id.enter_sign:
                setSignMode();
                break;

            case R.id.sign_attribute:
                findViewById(R.id.enter_sign).setEnabled(false);
                findViewById(R.id.sign_eraser).setEnabled(true);
                // On first use the pen-attribute popup is created with the default pen (color0,
                // width 1, last argument 4), and its colour and width callbacks reapply the pen.
                // Later taps restore drawing mode with the popup's stored selection.
                if (penAttrPop == null) {
                    enterIsfTrackView();
                    getIsfTrackView().setPen(getResources().getColor(R.color._phone_pen_color0), 1, 4);
                    penAttrPop = new PenAttrPop(this);
                    penAttrPop.setWidth(getResources().getDimensionPixelSize(R.dimen.dialog_width));
                    penAttrPop.setOnColorClickListener(new PenAttrPop.ColorClickListener() {
                        @Override
                        public void Click(int color, int pennum) {
                            getIsfTrackView().setPen(color, pennum, 4);
                        }
                    });
                    penAttrPop.setOnWidthChangeListener(new PenAttrPop.WidthChangeListener() {
                        @Override
                        public void Click(int color, int pennum) {
                            getIsfTrackView().setPen(color, pennum, 4);
                        }
                    });
                } else {
                    // The state goes to MODE_PARENT before enterIsfTrackView and to MODE_DRAWING
                    // after it, and setSignMode repeats this order. getSelectedColor gives a
                    // resource id, which getColor resolves.
                    mStateType = MODE_PARENT;
                    enterIsfTrackView();
                    setStateType(MODE_DRAWING);
                    mStateType = MODE_DRAWING;
                    getIsfTrackView().setPen(getResources().getColor(penAttrPop.getSelectedColor()), penAttrPop.getSelectedWith(), 4);

                }

                penAttrPop.showAsDropDown(view);
                break;

            // Flips the static split flag and mirrors it on the button's selected state and on the
            // track view.
            case R.id.sign_split:
                IS_SPLIT_CONTROL = !IS_SPLIT_CONTROL;
                if (IS_SPLIT_CONTROL) {
                    findViewById(R.id.sign_split).setSelected(true);
                    getIsfTrackView().setSplitControl(true);
                } else {
                    findViewById(R.id.sign_split).setSelected(false);
                    getIsfTrackView().setSplitControl(false);
                }
                break;
            // Swaps the enabled states so the eraser shows as active, then switches to eraser
            // mode.
            case R.id.sign_eraser:
                findViewById(R.id.enter_sign).setEnabled(true);
                findViewById(R.id.sign_eraser).setEnabled(false);
                enterEraserMode();
                break;
        }


    }

    /**
     * Enters signing with a pen. Before the popup exists, any text selection and its dialog are
     * cleared, brush initialisation is reset and the default pen is set. Once the popup exists,
     * its last colour and width are used, so a chosen pen survives leaving and re-entering
     * signing.
     */
    public void setSignMode() {
        findViewById(R.id.enter_sign).setEnabled(false);
        findViewById(R.id.sign_eraser).setEnabled(true);
        if (penAttrPop == null) {
            mPdfDocumentView.clearSelection();
            dismissPsfSelectDlg();
            mInitBrush = false;
            mStateType = MODE_PARENT;
            enterIsfTrackView();
            getIsfTrackView().setPen(getResources().getColor(R.color._phone_pen_color0), 1, 4);
        } else {
            mStateType = MODE_PARENT;
            enterIsfTrackView();
            setStateType(MODE_DRAWING);
            mStateType = MODE_DRAWING;
            getIsfTrackView().setPen(getResources().getColor(penAttrPop.getSelectedColor()), penAttrPop.getSelectedWith(), 4);
        }
    }

    @Override
    public void sendFileToPrint(String absoluteFilePath) {
    }

    @Override
    public void shareFile(String destPath) {

    }


    /**
     * Stores the flag, then enters or leaves brush mode to match.
     */
    public void annotModeChanged(boolean isAnnotMode) {
        mAnnotMode = isAnnotMode;
        if (isAnnotMode) {
            enterBrush();
        } else {
            exitBrush();
        }
    }

    /**
     * Changes only while the brush is initialised; onConfigurationChanged resets it.
     */
    private boolean mAnnotScroolMode = false;

    /**
     * Last value passed to annotModeChanged; it is reset when the configuration changes during
     * brushing.
     */
    public boolean mAnnotMode = false;

    /**
     * Ignored unless the brush is initialised. Leaving scroll mode returns to MODE_PARENT through
     * annotScroolMode; entering it shows the bar.
     */
    public void setAnnotScroolMode(boolean isAnnotScroolMode) {
        if (mInitBrush) {
            mAnnotScroolMode = isAnnotScroolMode;
            annotScroolMode();
            if (isAnnotScroolMode) {
                showOrHideBar(true);
            }
        }
    }

    public void annotScroolMode() {
        if (!mAnnotScroolMode) {
            setStateType(MODE_PARENT);
            mStateType = MODE_PARENT;
        }
    }


    /**
     * The ShapeContentWriter colour, pen type and line width getters each answer with the fixed
     * value 1.
     */
    @Override
    public int getAnnotColor() {
        return 1;
    }

    @Override
    public int getAnnotPenType() {
        return 1;
    }

    @Override
    public float getAnnotLineWidth() {
        return 1;
    }

    public void saveAsFile(String path, boolean overwrite) {
        // Saves through savePdfFile with the SAVE_AS target.
        savePdfFile(path, SAVE_TARGET.SAVE_AS);
    }

    private void saveNormal() {
    }

    /**
     * Offers save, discard and cancel for unsaved changes, naming the file by the part after the
     * last separator. Save sets fileStatus to 0 and saves locally. Discard removes auto-save data
     * and strokes and sets fileStatus to 1 unless it is already 0, so 2 becomes 1 and 0 stays 0,
     * then leaves. Cancel only closes the dialog.
     */
    @Override
    public void showSaveDialog() {
        // 对话框
        String defaultFileName = mFileName;
        String notSaveString = String.format(getString(R.string.a0000_w60231),
                defaultFileName.substring(defaultFileName.lastIndexOf(File.separator) + 1));
        DialogInterface.OnClickListener ls = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:// 保存
                        dialog.dismiss();
                        fileStatus = 0;
                        processSaveEvent(SAVE_TARGET.SAVE_LOCAL);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:// 不保存
                        dialog.dismiss();
                        deleteAutoSaveInfo();
                        getIsfTrackView().clearStrokes();
                        if (fileStatus != 0) {
                            fileStatus = 1;
                        }
                        lunchHome();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }

        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.yozo_ui_hint)
                .setMessage(notSaveString).setPositiveButton(R.string.yozo_ui_save, ls)
                .setNegativeButton("不保存", ls).setNeutralButton("取消", ls);
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    @Override
    public void showSelectSavePathDialog(SAVE_TARGET target) {
        // Opens the save-path dialog with the transparent, untitled, non-fullscreen style.
        new SelectSavePathDialog(this, R.style._no_title_transparent_dialog_nofullscreen).show();
    }

    /**
     * The colour is a resource id. From LOLLIPOP on, the translucent status flag is cleared and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, which setStatusBarColor needs in order to take
     * effect; older versions are left unchanged.
     */
    @SuppressWarnings("deprecation")
    public void setStatusBarColor(int color) {
        Window w = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(color));
        }
    }

    public boolean onTap(MotionEvent e) {
        return true;
    }

    public String getVersion() {
        // Returns characters 4 through 7 of DrawingState.VERSION_INFO; a string shorter than 8
        // characters makes substring throw StringIndexOutOfBoundsException.
        return DrawingState.VERSION_INFO.substring(4, 8);
    }

    /**
     * Dispatches clicks by view id for the toolbar buttons and the items added to the more popup;
     * a null view is ignored. Items that open something also dismiss the popup when one exists.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int i = v.getId();
        if (i == R.id.yozo_ui_toolbar_button_save) {
            saveNormal();

        } else if (i == R.id.yozo_ui_toolbar_button_undo) {
            EditHistory.getDefault().undo();

        } else if (i == R.id.yozo_ui_toolbar_button_redo) {
            EditHistory.getDefault().redo();

        } else if (i == R.id.button_preview) {
            showPreviewSide();
            if (null == moreDialog) {
                return;
            }
            moreDialog.dismiss();

        } else if (i == R.id.button_about) {
            LayoutInflater mlayoutInflater = LayoutInflater.from(PDFActivity.this);
            final View layout = mlayoutInflater.inflate(R.layout.dialog_pdf_about, null);
            TextView versionName = (TextView) layout.findViewById(R.id.dialog_product_version);
            versionName.setText("版本：" + getVersion());

            // The link text uses a dimension size and a colour list parsed from an XML colour
            // resource. If parsing fails, the list stays null and TextAppearanceSpan leaves the
            // text view's colours unchanged.
            int textSize = getResources().getDimensionPixelSize(R.dimen._phone_pdf_about_text_size);
            ColorStateList colorStateList = null;
            try {
                XmlResourceParser colorLinkParser = getResources().getXml(R.color._phone_pdf_aboutyozo);
                colorStateList = ColorStateList.createFromXml(getResources(), colorLinkParser);
            } catch (Exception e) {
            }
            String email = "mobile@support.example";
            // Both spans cover the whole address: the URL span opens it as a mailto link, the
            // appearance span styles it, and LinkMovementMethod makes it respond to taps.
            SpannableStringBuilder textSignificationSpan = new SpannableStringBuilder(email);
            UrlSpanTest urlSpan = new PDFActivity.UrlSpanTest("mailto:" + email);
            textSignificationSpan.setSpan(urlSpan, 0, email.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textSignificationSpan.setSpan(
                    new TextAppearanceSpan("sans", Typeface.NORMAL, textSize, colorStateList,
                            colorStateList), 0, email.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView emailTextView = (TextView) layout.findViewById(R.id._support);
            emailTextView.setText(textSignificationSpan);
            emailTextView.setMovementMethod(LinkMovementMethod.getInstance());

            AlertDialog.Builder builder = new AlertDialog.Builder(PDFActivity.this);
            builder.setView(layout);

            AlertDialog dlg = builder.create();
            dlg.show();

            if (null == moreDialog) {
                return;
            }
            moreDialog.dismiss();
        }
    }

    public boolean showThumbnailView() {

        return false;
    }

    /**
     * Fills the thumbnail panel with a fresh single-column grid of page thumbnails, replacing any
     * previous grid; taps come back through onGridItemClick.
     */
    private void showPreviewSide() {
        RecyclerView rvPdfSide = new RecyclerView(this);
        PdfThumbnailAdapter adapter = new PdfThumbnailAdapter(this, mPdfiumCore, mPdfDocument, mFileName);
        adapter.setOnGridItemClickListener(this);
        rvPdfSide.setLayoutManager(new GridLayoutManager(this, 1));
        rvPdfSide.setAdapter(adapter);
        pdfThumbView.removeAllViews();
        pdfThumbView.addView(rvPdfSide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pdfThumbView.setVisibility(View.VISIBLE);

        rvPdfSide.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Keeps URLSpan's link colour and click behaviour but turns off the underline. The call order
     * matters because super.updateDrawState turns the underline on.
     */
    class UrlSpanTest extends URLSpan {
        public UrlSpanTest(String src) {
            super(src);
        }

        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onBackPressed() {
        doBackPress();
    }

    public void onSelectTreeNode(CatalogueItem node) {
        mNeedShowBar = true;
        // Stops any fling before jumping, so the scroller does not carry the view away from the
        // chosen catalogue page.
        mPdfDocumentView.stopScroller();
        mPdfDocumentView.goToPage(node.getPageIndex(), 0, 0);
    }

    public void setPenType() {
        enterIsfTrackView();
    }


    /**
     * 播放用的资料viewpager adapter
     */
    private class PlayPagerAdapter extends PagerAdapter {
        private PdfiumCore pdfiumCore;
        private PdfDocument pdfDocument;
        private String pdfName;
        private int totalPageNum;

        @Override
        public int getCount() {
            return totalPageNum;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page object is a PlayItem, and the pager matches it to its view through the
            // ImageView.
            return view == ((PlayItem) o).photoView;
        }

        /**
         * Must run before the pager uses the adapter: it stores the document and caches its page
         * count, which getCount returns and which stays 0 until then.
         */
        void setContent(PdfiumCore pdfiumCore, PdfDocument pdfDocument, String pdfName) {
            this.pdfiumCore = pdfiumCore;
            this.pdfDocument = pdfDocument;
            this.pdfName = pdfName;
            totalPageNum = pdfiumCore.getPageCount(pdfDocument);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PlayItem playItem = new PlayItem();
            playItem.pageNum = position;
            playItem.photoView = new ImageView(container.getContext());
            container.addView(playItem.photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The width follows the page's aspect ratio at the container's height. A 595 by 842
            // point page in a 1000-pixel-high container gives hw of about 0.707 and a width of 706
            // pixels.
            SizeF sizeF = pdfiumCore.getPagePointSize(pdfDocument, position);//获取pdf原生尺寸
            float hw = sizeF.getWidth() / sizeF.getHeight();
            int height = container.getHeight();
            int width = (int) (height * hw);
            // The thumbnail cache prefix falls back to the file name when none is set, and the
            // value stays in the inherited field for later pages.
            if (mThumbPrefix == null) {
                mThumbPrefix = mFileName;
            }
            ThumbnailLoader
                    .getInstance().loadThumbnail(playItem.photoView, pdfiumCore, pdfDocument, mThumbPrefix, playItem.pageNum, width, height);
            return playItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the page's view; the loaded thumbnail stays in ThumbnailLoader's cache.
            container.removeView(((PlayItem) object).photoView);

        }

        private class PlayItem {
            private int pageNum;
            private ImageView photoView;
        }

    }

    /**
     * Jumps to the tapped page and clears the thumbnail cache; the panel itself is hidden by the
     * next outside touch in dispatchTouchEvent.
     */
    @Override
    public void onGridItemClick(final int position) {
        mNeedShowBar = true;
        mPdfDocumentView.goToPage(position, 0, 0);
        closeThumbView();
    }

    /**
     * Picks the folder and file name for the finished save: the save-as fields when the new target
     * is SAVE_AS, otherwise the current folder and mFileName.
     */
    @Override
    public void saveFileFinish(SAVE_TARGET oldTaget, SAVE_TARGET newTarget,
                               String idOrPath) {

        String tempFolderId = mTargetFolderId;
        String tempFileId = mFileName;
        if (newTarget == SAVE_TARGET.SAVE_AS) {
            tempFolderId = mSaveAsTargetFolderId;
            tempFileId = mSaveAsTargetFileName;
        }
        if (oldTaget == SAVE_TARGET.SAVE_CLOUD) {
            tempFolderId.length();
        }

    }



    /**
     * Reads the recent-paths list from properties.yozo in the app files directory, which "rw" mode
     * creates when missing. Each character takes two bytes, low byte first, and each entry ends
     * with the pair 10, 0, so "A" is stored as 0x41 0x00. Entries whose file no longer exists are
     * dropped, text after the last terminator is never returned, and on a read error what was
     * collected so far is returned.
     */
    public Vector<String> getWriteFilePath(Context context) {
        Vector<String> pathVector = new Vector<String>();
        try {
            if (context.getFilesDir() == null) {
                return pathVector;
            }

            String filesPath = context.getFilesDir().getAbsolutePath();

            File file = new File(filesPath + "/properties.yozo");

            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i < raf.length() / 2; i++) {

                short c = (short) raf.readByte();

                short c2 = raf.readByte();

                // Combines the low byte, masked to 0..255, with the high byte shifted left by 8.
                c = (short) ((short) (c & 0xFF) + (short) (c2 << 8));
                if ((char) c != '\n' && c != 10) {
                    stringBuffer.append((char) c);
                } else {

                    String path = stringBuffer.toString();
                    File file2 = new File(path);
                    if (file2.exists()) {
                        pathVector.add(stringBuffer.toString());
                    }
                    stringBuffer = new StringBuffer();
                }
            }

            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return pathVector;
    }

    // 第三个参数 false 删除 true 插入;
    public boolean WriteFilePath(Context context, String file_path,
                                 boolean insert_or_del) {
        // Adds the path to the recent list read by getWriteFilePath when insert_or_del is true, or
        // removes it when false. An empty path, a missing file when inserting, a path starting
        // with INTERNAL_DIR or a missing files directory returns false with nothing written.
        if (file_path == null || "".equals(file_path)) {
            return false;
        }

        File file = new File(file_path);

        if (insert_or_del) {
            if (file_path.length() == 0 || !file.exists()) {
                return false;
            }
        }

        if (file_path.indexOf(com.syrotro.util.FilePaths.INTERNAL_DIR) == 0) {
            return false;
        }

        if (context.getFilesDir() == null) {
            return false;
        }
        if ((file_path == null) || (file_path.length() == 0)) {
            return false;
        }

        String filesPath = context.getFilesDir().getAbsolutePath();

        boolean isDel = false;

        File tempFile = new File(filesPath + "/properties.yozo");
        // The first insert creates the file with this single entry, encoded the way
        // getWriteFilePath reads it, and returns false.
        if ((!tempFile.exists()) && insert_or_del) {
            try {
                RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
                for (int i = 0; i < file_path.length(); i++) {
                    short c = (short) file_path.charAt(i);
                    raf.writeByte(c);
                    raf.writeByte(c >>> 8);
                }
                raf.writeByte(10);
                raf.writeByte(0);
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return isDel;
        }
        try {
            // Every entry equal to the path is removed, and an insert then puts the path first, so
            // re-adding moves it to the top: [a, b] with b inserted becomes [b, a].
            Vector<String> pathVector = getWriteFilePath(context);
            for (int i = 0; i < pathVector.size(); i++) {
                if (pathVector.get(i).equals(file_path)) {
                    pathVector.remove(i);
                    isDel = true;
                }
            }
            if (insert_or_del) {
                pathVector.insertElementAt(file_path, 0);
            }

            // The file is rewritten from scratch with at most 20 entries, because the loop stops
            // after writing the entry at index 19.
            tempFile.delete();
            RandomAccessFile raf = new RandomAccessFile(tempFile, "rw");
            for (int i = 0; i < pathVector.size(); i++) {
                String str = pathVector.elementAt(i);
                for (int c = 0; c < str.length(); c++) {
                    short v = (short) str.charAt(c);
                    raf.writeByte(v);
                    raf.writeByte(v >>> 8);
                }
                raf.writeByte(10);
                raf.writeByte(0);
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

        // Returns true only for a removal that found the path; an insert returns false.
        if (isDel && !insert_or_del) {
            return true;
        }

        return false;
    }

    public void closeApp() {
        // Closes through the same path as the back key, so unsaved changes still bring up the save
        // prompt.
        onBackPressed();
    }

    class TaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
