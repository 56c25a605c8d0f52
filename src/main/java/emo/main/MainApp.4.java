package emo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.android.ui.kit.event.ActionEvent;
import com.android.ui.kit.event.ActionListener;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import com.syrotro.weLink.WeLinkUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ink.InkController;
import app.doors.DoorsBook;
import app.doors.DoorsDocument;
import app.shape.edit.CellChange;
import emo.web.WebDocumentView;
import emo.editor.control.EditableObject;
import emo.iface.model.text.TextDocument;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationView;
import emo.presentation.view.SlideView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.beans.formulabar.FunctionListPane;
import emo.ss.beans.tabbar.ChartDataSourceChooser;
import emo.ss.beans.tabbar.SheetTabBar2;
import emo.ss.beans.tabbar.SheetTabBar3;
import emo.ss.beans.tabbar.SheetTabBarPhone;
import emo.ss.control.SheetProcessor;
import emo.ss.embed.SheetView;
import emo.ss.embed.StatusBarBase;
import emo.ss.dialog.message.MessagePanel;
import emo.ss.layout.InputStateController;
import emo.system.StoragePaths;
import app.wp.control.EWord;
import app.wp.control.WordProcessor;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.layout.ViewUtil;
import emo.wp.model.RevisionRangeFinder;
import java.util.Vector;

/**
 * Hosts the sheet, text, presentation, HTML or ink view chosen by msFileType, and routes their UI
 * events.
 */
public class MainApp extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        ActionListener,DocumentViewEventListener{

    private DoorsDocument activeBinder;

    private View activeView;

    private ChartDataSourceChooser choiceDataSource;

    private boolean enterEdit;

    private ApplicationPane iControl;

    //文本编辑窗口宽度高度
    private int iHeight;
    private int iWidth;

    private float initZoomValue;

    public boolean isHorizontal;

    private InkController isfKit;

    boolean isundo;
    boolean isundoing;

    private OnFileOpen mListenerFileOpen;

    private int msFileType;

    private IYozoApplication.OpenCallback openCallback;

    private String openFilePath;

    private short[] pageMargin;

    /** pg **/
    private PresentationView pview;

    private boolean reviseFlag;

    private CellChange shapeMediator;

    private int toolbarHeight;

    private int viewHeight;

    private int viewMode;

    WordProcessor wordProcessor;

    private boolean isNewFile = false;
    /**
     * 0表格 1文字 2演示
     */
    private int applicationType = -1;

    private WebDocumentView htmlReadView = null;

    private boolean isOpen = false;
    private boolean isFullOpen = false;

    /**
     * -2 means no revision status has been requested.
     */
    private int reviseStatus = -2;

    /*****************ss *******************/
    private FrameLayout viewContainer;
    private RelativeLayout rl_sheet_bar;
    private View view_sheet_shadow;
    private LinearLayout rl_frame_bottom;
    private RelativeLayout rl_chart_datasource_bar;
    private RelativeLayout formulaToolbarContainer;

    private RelativeLayout ssViewFrame;

    private SheetTabBar3 spreadsheetTabBar = null;

    private SheetTabBarPhone sheetTabBarPhone = null;

    private SheetTabBar2 sheetTabBarPadPro = null;

    /**************************************************/

    private final Handler mainHandler = new Handler(Looper.getMainLooper(),
            mainHandlerCallback);

    private Activity activity;

    private MainControl mainControl;

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    public void afterSaveForReadView() {
        // The undo runs with view events stopped so it does not raise view events. isundoing
        // records that it happened, and isundo is always cleared afterwards.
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

    @Override
    public void buildDrawingCache() {
        // Posted to the message queue, so the cache is built after the current pass rather than
        // immediately.
        post(() -> buildDrawingCacheDefault());
    }

    public void callBack(int type, Object arg1, Object arg2) {
        if (openCallback != null) {
            openCallback.callBack(type, arg1, arg2);
        }
    }

    /**
     * viewMode is 1 for edit, 2 for sign and 0 for read-only. Presentations use their own action
     * codes.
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

    public void changToSignMode() {
        viewMode = 2;
        if (applicationType == 2) {
            this.actionEvent(454, null);// change to sign mode
        } else {
            this.actionEvent(433, null);// change to sign mode
        }
        // Runs after the mode switch for every application type.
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
     * Maps file type to applicationType: 0 sheet, 1 text, 2 presentation, -1 anything else.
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
        // pview is assigned only in the presentation branch of createView.
        pview.getNormalView().clearNoteViewFocus();
    }

    void closeApp() {
        try {
            // Flags are cleared first so they reset even if a later step throws. Any exception
            // skips the remaining steps, including dispose, and is only printed.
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

    public void createView(ApplicationPane iControl) {
        updateStatus();
        Display defaultDisplay = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
        iWidth = defaultDisplay.getWidth();
        iHeight = defaultDisplay.getHeight();
        // Screen height minus toolbar and status bar. For example, 1920 − 120 − 60 gives 1740.
        viewHeight = iHeight - toolbarHeight - getStatusBarHeight();
        int msFileType = this.msFileType;
        // Spreadsheet branch. It accepts 5, 27 and 24, while checkAppType maps only 5 and 27 to
        // type 0.
        if (msFileType == 5 || msFileType == 27 || msFileType == 24) {
            mainControl.initFormularBar(activity);
            this.iControl = new SheetProcessor(activity, activeBinder, null, 0);
            SheetView sheetView = (SheetView) this.iControl.getView();
            shapeMediator = sheetView.getMediator();
            viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
            // The frame is inflated once and reused, but it is added to the container on every
            // call.
            if (ssViewFrame == null) {
                ssViewFrame = (RelativeLayout) View.inflate(getContext(), R.layout.yozo_office_ss_frame, null);
            }
            viewContainer.addView(ssViewFrame);
            FrameLayout tableContainer = (FrameLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_table_container);
            tableContainer.addView(sheetView);
            setupScaleMotionProxy(tableContainer, sheetView);
            formulaToolbarContainer = (RelativeLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_formula_toolbar_container);
            FormulaBarViewInteractive formulaBarViewInteractive = getInstance().getMainControl().getFormulaBar()
                    .getFormulaBarViewInteractive();
            formulaToolbarContainer.addView(formulaBarViewInteractive.getView());
            formulaBarViewInteractive.hide();
            formulaBarViewInteractive.initFormulaBarSize();
            // On phones and mini pads the input status view shares the formula toolbar row.
            if (SystemConfig.PHONE || SystemConfig.MINI_PAD) {
                StatusBarBase inputView = ((InputStateController) getInstance().getMainControl().getSsMainControl()).inputView;
                formulaToolbarContainer.addView(inputView);
            }
            MessagePanel messagePanel = getInstance().getMainControl().getFormulaBar().getMessagePanel();
            ssViewFrame.addView(messagePanel);
            messagePanel.setVisible(false);
            isfKit = new InkController(tableContainer, 0);
            FunctionListPane funcListPane = getInstance().getMainControl().getFormulaBar().getFuncListPane();
            ssViewFrame.addView(funcListPane.getView());
            funcListPane.hideFunctions();
            activeView = sheetView;
            rl_sheet_bar = (RelativeLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_sheet_toolbar_container);
            view_sheet_shadow = ssViewFrame.findViewById(R.id.view_sheet_shadow);
            // One tab bar variant per device class. The phone bar starts hidden.
            if (SystemConfig.PHONE) {
                sheetTabBarPhone = new SheetTabBarPhone(activity, this);
                rl_sheet_bar.addView(sheetTabBarPhone.getView());
                rl_sheet_bar.setVisibility(View.GONE);
            } else if (SystemConfig.DESK) {
                sheetTabBarPadPro = new SheetTabBar2(activity, this);
                rl_sheet_bar.addView(sheetTabBarPadPro.getView());
            } else {
                spreadsheetTabBar = new SheetTabBar3(rl_sheet_bar, activity, this);
                rl_sheet_bar.addView(spreadsheetTabBar.getView());
            }
            rl_frame_bottom = (LinearLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_bottom);
            rl_chart_datasource_bar = (RelativeLayout) ssViewFrame.findViewById(R.id.yozo_ss_frame_chart_datasource_toolbar_container);
            // The chart data-source chooser exists only on phone and desk, and it starts hidden.
            if (SystemConfig.PHONE || SystemConfig.DESK) {
                choiceDataSource = new ChartDataSourceChooser(activity, this);
                rl_chart_datasource_bar.addView(choiceDataSource.getView());
                rl_chart_datasource_bar.setVisibility(View.GONE);
            }
            // The bottom frame is visible only on desk.
            rl_frame_bottom.setVisibility(SystemConfig.DESK ? View.VISIBLE : View.GONE);
        } else if (msFileType == 4 || msFileType == 28 || msFileType == 32 || msFileType == 7) {
            Vector<DoorsBook> books = activeBinder.getBooks();
            // A binder with no books creates no view, but the zoom read and resize below still
            // run.
            if (books != null && books.size() > 0) {
                DoorsBook book = books.get(0);
                // A passed-in control is reused and must be a WordProcessor.
                if (iControl == null) {
                    this.iControl = wordProcessor = new WordProcessor(this, book);
                } else {
                    this.iControl = iControl;
                    wordProcessor = (WordProcessor) iControl;
                }
                EWord view = (EWord) ((WordProcessor) this.iControl).getView();
                // A value of -2 means no status was requested. Status 0 or 2 is applied directly
                // and any other value leaves revision mode. With no request, reviseFlag forces
                // status 0. Otherwise an existing revision set picks view mode 0 when tracking is
                // on and 1 when it is off.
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
                    TextDocument document = view.getDocument();
                    RevisionRangeFinder trackerFind = ((TrackHandler) document.getHandler(22)).getTrackerFind();
                    if (trackerFind != null && trackerFind.hasRevisions(view)) {
                        if (document.isTrackRevisions()) {
                            document.setRevisionViewMode(0);
                        } else {
                            document.setRevisionViewMode(1);
                        }
                    }
                }
                float[] pageInfo = (float[]) this.iControl.getActionValue(76);
                getFilePath();
                // Page values 0, 4 and 5 are scaled by pixelRatio, so pageWidth is in the same
                // pixel units as iWidth.
                float pageLeft = (float) (pageInfo[0] * MeasureUtil.pixelRatio);
                ((TrackHandler) view.getDocument().getHandler(22)).getTrackerFind().refresh();
                float pageWidth = pageLeft + ViewUtil.getContentWidth(view.getDocument(), null, pageLeft,
                        (float) (pageInfo[4] * MeasureUtil.pixelRatio),
                        (float) (pageInfo[5] * MeasureUtil.pixelRatio), view);
                float scrollBarSize = getResources().getDimension(R.dimen.yozo_ui_desk_scroll_bar_size_pad_pro);
                float rulerWidth = getResources().getDimension(R.dimen.ver_ruler_bar_width);
                boolean rulerVisible = (Boolean) getActionValue(661);
                // 按页宽适配的缩放比例
                float fitZoom = (iWidth - (SystemConfig.DESK && !SystemConfig.MINI_PAD
                        ? scrollBarSize + (rulerVisible ? rulerWidth : 0.0F) : 0.0F)) * 100 / pageWidth;
                // A new file from the blank template opens at a fixed 300%. openFilePath is only
                // dereferenced when the first two conditions hold.
                float zoom = applicationType == 1 && isNewFile && openFilePath.equals("template/word/dot_null.dot")
                        ? 300.0F : fitZoom;
                // Math.floor drops the fraction, so 199.7 is sent as "199.0%".
                ContentTypeUtil.getInstance().setZoomData(view, Math.floor(zoom) + "%");
                viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
                activeView = wordProcessor.getView();
                shapeMediator = wordProcessor.getEWord().getMediator();
                wordProcessor.updateRulerStatus();
                // In landscape the view is not added here. Message 10000001 is posted one second
                // later instead, and no InkController is created on this path.
                if (isHorizontal) {
                    mainHandler.sendEmptyMessageDelayed(10000001, 1000L);
                } else {
                    viewContainer.addView(wordProcessor.getView(), new FrameLayout.LayoutParams(-1, -1));
                    setupScaleMotionProxy(viewContainer, view);
                    isfKit = new InkController(viewContainer, 1);
                }
                STAttrStyleManager attributeStyleManager = view.getDocument().getAttributeStyleManager();
                // Layout must run before the section margins are read and before the
                // blank-template scroll, which offsets by right and top margin × zoom.
                wordProcessor.doLayout(iWidth, viewHeight);
                pageMargin = view.getDocument().getAttributeStyleManager()
                        .getSectionMargin(view.getDocument().getSection(0L));
                if (applicationType == 1 && isNewFile && openFilePath.equals("template/word/dot_null.dot")) {
                    view.scrollTo((int) (attributeStyleManager.getRightMargin(pageMargin) * view.getZoom()),
                            (int) (attributeStyleManager.getAboveMargin(pageMargin) * view.getZoom()));
                }
                loadWpStructureText();
                if (mListenerFileOpen != null) {
                    mListenerFileOpen.onWpOpenEnd(view);
                }
            }
        } else if (msFileType == 6 || msFileType == 29) {
            Vector<DoorsBook> books = activeBinder.getBooks();
            if (books != null && books.size() > 0) {
                DoorsBook book = books.get(0);
                pview = new PresentationView(book);
                this.iControl = pview;
                activeView = pview;
                shapeMediator = (CellChange) pview.getMediator();
                PresentationModel model = pview.getManager().getModel();
                SlideView slideView = (SlideView) shapeMediator.getView();
                viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
                float viewScale = pview.getPresentation().getViewScale();
                // 缩放比例限制在 30%~400%
                float scale = Math.max(0.3F, Math.min(4.0F, viewScale));
                slideView.setViewScale(scale);
                // Scales are compared as whole percents, so 1.2504 and 1.25 count as matched,
                // while a clamped 5.0 does not.
                model.setScaleMatched(Math.round(scale * 100.0F) == Math.round(viewScale * 100.0F));
                // Equals scale × 100 truncated. For example, 0.333 gives 33.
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
            htmlReadView.loadContent();
        } else if (msFileType == 38) {
            viewContainer = (FrameLayout) findViewById(R.id.a0000_main_view_container);
            isfKit = new InkController(viewContainer, 38);
            // Ink mode 3 is set unless this is a sign view.
            if (!isSignView()) {
                isfKit.setInkMode(3);
            }
        }
        // Action 13 returns an integer percent, so 150 becomes 1.5. A null keeps the previous
        // value.
        Object zoomValue = getActionValue(13);
        if (zoomValue != null) {
            initZoomValue = ((Integer) zoomValue).intValue() / 100.0F;
        }
        // Cleared after the fit-zoom computation, so resizeView runs with a width of 0.
        iWidth = 0;
        resizeView();
        FileHelper.resetFlag(activeBinder);
        SystemConfig.CheckVersion(activity);
    }

    public boolean currentObjectIsEditing() {
        CellChange activeMediator = getActiveMediator();
        if (activeMediator != null) {
            EditableObject[] selectedObjects = activeMediator.getSelectedObjects();
            if (selectedObjects != null && selectedObjects.length > 0) {
                // Only the first selected object is checked.
                return selectedObjects[0].isEditing();
            }
        }
        return false;
    }

    public void deleteTempFile() {
        // Paths shorter than 5 characters or under the temp dir are deleted synchronously. Other
        // paths are handed to the DeleteTempFile service.
        if (getFilePath().length() < 5 || getFilePath().startsWith(StoragePaths.TEMP_DIR)) {
            DeleteTempFile.DeleteTempFile();
        } else {
            this.getContext().startService(new Intent(this.getContext(), DeleteTempFile.class));
        }
    }

    public void dialogHide() {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The menu key is consumed unless a sheet cell is being edited or the first selected
        // object is editing. For text documents with no selection it is also passed on. A selected
        // object that is not editing consumes it even in a text document.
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
}
