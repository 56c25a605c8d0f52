package emo.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.a.a.ae;
import com.android.a.a.b.b;
import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.BrowserViewInterFace;
import com.sysafen.browser.pg.BrowserPgView;
import com.cyvelia.DocumentPositionInfo;
import com.cyvelia.PGDocumentView;
import com.cyvelia.ZoomModel;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import com.syrotro.weLink.WeLinkUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ink.InkController;
import app.doors.DoorsDocument;
import app.shape.edit.CellChange;
import emo.book.model.Workbook;
import emo.doc.model.Document2;
import emo.main.thumbnail.MyAdapter;
import emo.ofd.oobject.ODocument;
import emo.pg.model.group.Slide;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.embed.SheetView;
import emo.wp.common.dialog.PageSetupUtil;
import app.wp.control.EWord;
import app.wp.control.WordProcessor;
import app.wp.control.ActionManager;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.ParagraphView;
import emo.wp.funcs.track.TrackHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档视图界面组件，负责主界面与文档视图的交互
 */
public class MainApp extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, b, DocumentViewEventListener {

    private final Rect vRect = new Rect();
    private String CDKey1;
    private String CDKey2;
    private BrowserKit browserKit;
    private BrowserViewInterFace browserView;
    private InkController isfKit;
    private ApplicationPane iControl;
    private int iHeight;
    private int iWidth;
    /**
     * This is -1 until a document is set up; 0 takes the SheetView paths, 1 the EWord paths and 2
     * the PresentationView paths.
     */
    private int applicationType = -1;
    private PGDocumentView pgBrowserView = null;
    private final DocumentPositionInfo pgViewPositionInfo = new DocumentPositionInfo();
    private boolean isAutoSaving;
    private boolean isLongPicViewShow;
    private boolean isOA = false;
    private boolean scrollFlag;
    private ae pgPlayRectangle;
    private PresentationView pview;
    private boolean scaleFlag;
    private String sendFileName;
    private CellChange shapeMediator;
    private int toolbarHeight;
    private String uploadURL;
    private int viewHeight;
    private int viewMode;
    public boolean openDialogFlag = true;
    private boolean fullScreen = false;
    private int msFileType;
    private boolean saveFile;
    private WeakReference<Toast> toastRef;
    private Activity activity;
    private boolean enterEdit;
    private FileReaderHandler mFileReaderHandler;
    private OnFileOpen mListenerFileOpen;
    private ODocument oDoc;
    private IYozoApplication.OpenCallback openCallback;
    /**
     * Messages posted to this handler from any thread are handled on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), mainHandlerCallback);

    private boolean isSwitchSheet = false;

    private boolean mPgCommentEdit = false;

    private FrameLayout viewContainer;


    //筛选的长图集合
    private List<Integer> selectLongPicList = new ArrayList<>();
    private boolean noThreadLoadImage = true;

    //是否导出了单页的图片
    private boolean isExportSingleImg = false;
    private boolean isHmScanToApp = false;
    private boolean isHmConnect = false;

    /**
     * This saves with no broadcast type.
     */
    public void saveMsAs(boolean skipReSaveTip, String path) {
        saveWriteData(skipReSaveTip, path, null);
    }

    public void saveWriteData(boolean skipReSaveTip, String fPath, String type) {
        SheetView activeTable = getActiveTable();
        // An open cell editor is stopped first so its pending input is part of what gets written.
        if (getAppType() == 0 && activeTable != null && activeTable.isEditing()) {
            activeTable.stopEditing();
        }
        if (getAppType() == 1) {
            getActiveMediator().deSelectAll();
        }
        // A write happens when saving to another path, when needAlertSave() asks for it, when
        // exporting a .pdf with WORD_SAVEAS_PDF on, or after a sheet switch. && binds tighter than
        // ||, so the PDF test is one term. Otherwise nothing is written and only the save
        // notifications in the else branch run.
        if (fPath != null && !fPath.equals(getFilePath()) || needAlertSave()
                || SystemConfig.WORD_SAVEAS_PDF && fPath.endsWith(".pdf") || isSwitchSheet) {
            // A PDF export leaves the undo state alone; every other write calls updateUndo(false)
            // first.
            if (!SystemConfig.WORD_SAVEAS_PDF || !fPath.endsWith(".pdf")) {
                updateUndo(false);
            }
            // saveFile stays true until onSaveFileEnd clears it; isAutoSaving is cleared for this
            // write.
            saveFile = true;
            isAutoSaving = false;
            new FileWriterHandler(activity, getActivePane())
                    .writeFile(getActiveBinder(), skipReSaveTip, fPath, getFilePath(), isEditView(),
                    new FileWriterHandler.FileWriteCallback() {
                @Override
                public void onReSave(File file, boolean skipTip) {
                    // A re-save goes back through saveMsAs, so it takes the whole path again with
                    // type null.
                    saveMsAs(skipTip, file.getPath());
                }

                @Override
                public void onSaveError() {}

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
                        // Only the non-PDF branch resets the modify state; a PDF export leaves it
                        // as it was.
                        binder.getModifyState().reset();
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
            // With no write, the WeLink send and action 436 are skipped when type is the
            // AfterSaved broadcast string.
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
            // The highlight flag is cleared only when a callback is present.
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

    boolean higgLightFlag = false;

    public void setHigLight(int pageIndex, int start, int end) {
        if (iControl.getView() instanceof EWord) {
            higgLightFlag = true;

            EWord view = (EWord) iControl.getView();

            ParagraphView root = ViewUtil.findViewByIndex(view, pageIndex, false);
            // With no paragraph for pageIndex the highlight is unchanged, but higgLightFlag is
            // already set.
            if (root == null) return;
            long paraStart = root.getStartOffset(view.getDocument());
            // start and end are offsets inside the paragraph found for pageIndex; with paraStart
            // 120, start 5 and end 9 the highlight covers 125 to 129.
            view.setHiggLight(start + paraStart, paraStart + end);
            view.invalidate();
        }
    }

    public void setIsOA(boolean isOa) {
        this.isOA = isOa;
    }

    private int titleIndex = -1;

    public void setUploadURL(String str) {
        uploadURL = str;
    }

    public void setViewFitPage(int flag) {
        short zoom = getWpFitZoom(true);
        actionEvent(13, (float) zoom);
    }

    public void setZoomValue(int newValue) {
        if (browserView != null) {
            browserView.setZoomValue(newValue);
        }
        // A BrowserPgView zoom is also passed on to the application through action 13.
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
        // Only type 0 can report protection; any other type, or no active table, gives false.
        if (applicationType == 0) {
            SheetView view = getActiveTable();
            if (view != null) {
                boolean sheetProtect = false;
                Workbook book = view.getModel();
                int[] sheets = book.getSheetIDArray();
                // The loop stops at the first protected sheet; an empty sheet list gives false.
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

    public void resizeView(int offsetHeight) {
        if (iControl == null) {
            return;
        }
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        iWidth = display.getWidth();
        iHeight = display.getHeight();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape forces the width to be the longer side and portrait the shorter, whatever
            // the display reported; 1080x2340 in landscape gives iWidth 2340 and iHeight 1080.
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
            // iHeight 2340, toolbar 150, status bar 80 and offset 0 give viewHeight 2110. Full
            // screen uses the whole height.
            viewHeight = iHeight - toolbarHeight - getStatusBarHeight() - offsetHeight;
        }

        // An open ink rubber window is stopped before the pane is resized.
        if (shapeMediator != null && shapeMediator.getView().isInkMark()) {
            shapeMediator.stopRubberWindow();
        }
        int[] locationWHInfo = new int[]{iWidth, viewHeight};
        iControl.actionEvent(12, locationWHInfo);
    }

    public void setOpenDialogFlag(Dialog dialog, boolean flag) {
        // While the reader is still creating its view, the call returns without closing the dialog
        // or changing the flag.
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
            isfKit.getInkData().setIsfList((List) pview.getPresentation().getCurrentSlide().getIsfList());
        }
    }

    public void setPGPlayRectangle(int width, int height) {
        pgPlayRectangle = new ae(0, 0, (width), (height));
    }

    public void setPG_WPFitScreen() {
        if (iControl == null) {
            return;
        } else if (applicationType == 1) {
            iWidth = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            float[] pageMargin = (float[]) iControl.getActionValue(76);
            EWord eword = (EWord) ((WordProcessor) iControl).getView();
            // The margins are in centimetres and are turned into pixels before fitting.
            float right = (float) (pageMargin[0] * MeasureUtil.pixelsPerCm);
            ((TrackHandler) (eword.getDocument().getHandler(22))).getTrackerFind().reset();
            float fitWidth = right + ViewUtil.getExtraWidth(eword.getDocument(),
                    null, right, (float) (pageMargin[4] * MeasureUtil.pixelsPerCm),
                    (float) (pageMargin[5] * MeasureUtil.pixelsPerCm), eword);
            // The zoom percent is screen width over the page's fitted pixel width; iWidth 1080 and
            // fitWidth 1200 give 90, set as "90%". Values outside 30 to 300 leave the zoom
            // unchanged.
            float wpZoom = iWidth * 100 / fitWidth;
            if (wpZoom >= 30 && wpZoom <= 300) {
                ContentTypeUtil.getInstance().setZoomData(eword, Math.round(wpZoom) + "%");
            }
        } else if (applicationType == 2) {
            ((PresentationView) iControl.getView()).getNormalView().getSlideView().setAutoFitScale(true);
            // The slide fit finishes on the main handler after 200 ms.
            mainHandler.sendEmptyMessageDelayed(10000002, 200);
        }
    }

    public void setPageNum(String text) {
        // The toast is held weakly and reused, so repeated calls update one toast; once it has
        // been collected, a new one is made.
        Toast toast = toastRef != null ? toastRef.get() : null;
        if (toast == null) {
            toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
            toastRef = new WeakReference<Toast>(toast);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        getGlobalVisibleRect(vRect);
        // The toast is placed at this view's top-left corner in screen coordinates.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, vRect.left, vRect.top);
    }

    public void setPgCommentEdit(boolean pgCommentEdit) {
        mPgCommentEdit = pgCommentEdit;
    }

    public void setReviseStatus(int style) {
        if (applicationType == 1) {
            final EWord word = (EWord) ((WordProcessor) iControl).getView();
            Document2 wpDoc = word.getDocument();
            // Revision tracking is switched on whatever style is given.
            wpDoc.setTrackRevisions(true);
            // A negative style keeps the current view mode; 2 maps to 1 and any other non-negative
            // value goes through unchanged.
            if (style >= 0) {
                if (style == 0) {
                    style = 0;
                } else if (style == 2) {
                    style = 1;
                }
                wpDoc.setRevisionViewMode(style);
            }
            word.startViewEvent();
            // After 50 ms the page is refitted and the scroll position is scaled by the zoom ratio
            // so the same content stays in view; scrollY 1000 at 100% with a new zoom of 80 gives
            // 800.
            word.postDelayed(new Runnable() {
                @Override
                public void run() {
                    float oldzoom = (float) (ContentTypeUtil.getInstance().getCurrentViweZoom(word) * 100f);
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

    private int SStoPdfType;

    public void setSStoPdfType(int type) {
        this.SStoPdfType = type;
    }

    private boolean isSaveasPdf = false;

    public void setSaveasPdf(boolean saveasPdf) {
        isSaveasPdf = saveasPdf;
    }

    public void setSwitchPgView(boolean isEdit) {
        if (isEdit) {
            viewContainer.removeView(pview);

            if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
                if (pgBrowserView != null) {
                    // 停止 slidescroller
                    pgBrowserView.stopScroller();
                    // The read position is saved before the view is disposed, while it can still
                    // be read.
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
            pview.getNormalView().getOutlineView().refresh();
            pview.getNormalView().setEditMode(true);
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
            // viewMode 1 marks edit mode and 0 marks read mode.
            viewMode = 1;
            enterEdit = true;
        } else {
            if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
                // The edit position is saved before pview is removed.
                savePgEditViewInfo();
            }
            viewContainer.removeView(pview);
            if (SystemConfig.PHONE && SystemConfig.PG_PHONE_BROWSER_VIEW) {
                // If the phone read view is already showing in read mode, nothing is rebuilt.
                if (pgBrowserView != null && pgBrowserView.isShown() && viewMode == 0)
                    return;
                BrowserKit browserKit = getBrowserKit();
                ZoomModel pgzoomModel = new ZoomModel();
                pgBrowserView = new PGDocumentView(getContext(), MainApp.this, pgzoomModel, browserKit);
                viewContainer.addView(pgBrowserView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                // The new read view opens at the page and offsets kept in pgViewPositionInfo.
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
                // This is posted so the page index is set on a later pass after the view is added.
                // The null check covers a switch back to edit that has disposed the view in the
                // meantime.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (browserView != null) {
                            browserView.setPageIndex(pview.getManager().getCurrentView().getSlideIndex());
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

    public void setStyleFontsize(float fontSize) {
        if (iControl != null) {
            View view = iControl.getView();
            if (view != null && view instanceof EWord) {
                EWord word = (EWord) view;
                float[] margins = PageSetupUtil.getPageMargins(word);
                // Indexes 2 to 5 of the margin array are zeroed; 0 and 1 keep their current
                // values.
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
                // Style 0 is updated with an attribute set that holds only the font size.
                style.updateStyle(0, attr, null);
            }
        }
    }

    public void setTitleIndex(int pageFlag) {
        titleIndex = pageFlag;
    }

    private MyAdapter myAdapter;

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

    public void selectAllLongPic() {
        // The list is emptied, then filled with 0..count-1 for every slide (type 2) or page (type
        // 1); other types end with an empty list. This is the list passed to setSelectLongPicList,
        // so the caller's list is changed.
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

    public boolean saveImgToDisk(final String url, final Bitmap bmp, ArrayList<File> lst) {
        File imgFile = getImageFileName(url);
        if (imgFile == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(imgFile);
            // PNG is lossless, so the quality value 90 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write deletes the partial file and leaves lst untouched; lst gains the file
            // only on success.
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
}
