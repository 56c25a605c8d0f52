package emo.main;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.android.office.base.event.ActionEventHandler;
import com.sysafen.browser.BrowserViewInterFace;
import com.cyvelia.OfdDocumentView;
import com.cyvelia.PGDocumentView;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.weLink.WeLinkUtil;
import emo.commonkit.EffectPresets;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ink.InkController;
import app.doors.DoorsDocument;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorConfig;
import emo.editor.control.ViewController;
import emo.editor.event.action.SlideCommand;
import emo.editor.model.WorkSheet;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CellChange;
import app.shape.edit.ShadowEffects;
import app.shape.edit.ShapeFlags;
import app.shape.edit.ThreeDEffects;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.table.TableUtil;
import emo.pg.ptext.PUtilities;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordTouchHandler;
import emo.ss.beans.tabbar.ChartDataSourceChooser;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.beans.tabbar.SheetTabBar2;
import emo.ss.beans.tabbar.SheetTabBar3;
import emo.ss.beans.tabbar.SheetTabBarPhone;
import emo.ss.embed.SheetHost;
import emo.ss.embed.SheetView;
import emo.sheet.AbstractSheet;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import app.wp.control.EWord;
import app.wp.control.WPControlUtil;
import app.wp.control.WPTouchController;
import app.wp.control.WordProcessor;
import emo.wp.funcs.find.WpGoto;
import emo.wp.funcs.wpshape.WPShapeMediator;

import java.io.File;

public class MainApp extends FrameLayout implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, ActionEventHandler, DocumentViewEventListener {
    /** 当前文档的类型 -1(未知)常量0(表格),1(文字),2(演示),38(OFD) */
    private int applicationType = -1;
    /**
     * The value -1 is written back when a presentation selection is cancelled.
     */
    public int mPgcurrentPage = -1;
    private boolean enterEdit;
	private OfdDocumentView ofdDocumentView = null;
	private PGDocumentView pgBrowserView = null;


    // 文档所处状态：0 浏览，1 编辑，2 手写(ISF)
    private int viewMode;
    //是否进入修订态
    private boolean reviseFlag;
    //是否隐藏手写
    private boolean hideInk;
    private int reviseStatus = -2;
    private boolean inkUpdateFlag = true;

    public boolean isHorizontal;

    public int is_split_control = -1;

    public boolean is_isf_stop = false;

    /**
     * While this is null, save-as (154) does nothing, and 501 and 508 close the app instead of
     * saving.
     */
    private DoorsDocument activeBinder;

    private int toolbarHeight;
    private int viewHeight;
    private int iHeight;
    /*** 当前显示主View */
    private ApplicationPane iControl;

    private PresentationView pview;
    private View activeView;
    /** 公式编辑条 */
    private RelativeLayout formulaToolbarContainer;
    /** 电子表格sheet栏 */
    private SheetTabBar3 spreadsheetTabBar = null;
    private SheetTabBarPhone sheetTabBarPhone = null;
    private SheetTabBar2 sheetTabBarPadPro = null;
    private boolean isSwitchSheet = false;

    /** 多点触摸缩放 */
    private MultiTouchGestureHelper multiTouchGestureHelper;

    private BrowserViewInterFace browserView;

    /**
     * 选择图表的数据源
     **/
    private ChartDataSourceChooser choiceDataSource;
    private CellChange shapeMediator;
    /** 手写 */
    private InkController isfKit;

    /**
     * For a sheet view, any choice moves the selection to cell (0, 0) and hides the dialog. For
     * other views it does nothing.
     */
    private final MessageDialog.OnChoiceListener listener = new MessageDialog.OnChoiceListener() {

        @Override
        public void onChoose(int which) {
            View view = MainApp.getInstance().getApplicationPane().getView();
            if (view instanceof SheetView) {
                ((SheetView) view).getSelectBorder().moveTo(0, 0);
                MainApp.getInstance().dialogHide();
            }
        }
    };

    /**
     * This is the central dispatcher for toolbar and application action IDs. Every case casts obj
     * to the type that ID expects. Any exception, such as a wrong payload type, a null payload or
     * a null collaborator, is caught and logged at the end. In that case the rest of that case and
     * the forwarding to iControl are skipped.
     */
    public void actionEvent(int actionID, Object obj) {
        try {
            // Cases that end in return are handled here only. Cases that end in break, and every
            // ID not listed, also reach the forwarding call at the bottom with the same actionID
            // and obj. Changing a return to a break, or the reverse, changes whether iControl also
            // sees the event.
            switch (actionID) {
                case 6:
                    return;
                case 13:
                    if (browserView != null && browserView.isShown()) {
                        // The payload is passed through unscaled, unlike 24 and 25, which multiply
                        // by 100. After that it is also forwarded to iControl.
                        browserView.setZoomValue((Float) obj);
                    }
                    break;
                case 17:
                    if (obj instanceof SlideCommand) {
                        pview.getPresentation().execute((SlideCommand) obj);
                    }
                    break;
                case 18: {
                    final File dir = (File) obj;
                    // Bitmaps are written on a new thread so the caller is not blocked. A path
                    // that is not a directory does nothing.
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
                case 23:
                    // The zoom animation starts only when the browser view is not showing.
                    if (browserView == null || !browserView.isShown()) {
                        multiTouchGestureHelper.startZoomAnimator();
                    }
                    return;
                case 24: {
                    float zoom = (Float) obj;
                    // While the browser view is showing, zoom goes to it as a percentage. For
                    // example, 1.25 becomes 125. Otherwise it goes to the multi-touch animator as
                    // the raw factor.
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
                        // The browser gets the exact percentage. The zoom value stored here is
                        // rounded. For example, 1.234 gives 123.4 for the browser and 123 for
                        // setZoomValue.
                        float zoomPercent = zoom * 100.0F;
                        browserView.setZoomValue(zoomPercent);
                        setZoomValue(Math.round(zoomPercent));
                    } else {
                        multiTouchGestureHelper.stopZoomAnimator(zoom);
                    }
                    return;
                }
                case 38:
                    if (iControl != null) {
                        int[] o = (int[]) obj;
                        // The third element is always rewritten to 1 before forwarding. Because
                        // this case returns, the original array is never forwarded.
                        iControl.actionEvent(actionID, new int[]{o[0], o[1], 1});
                    }
                    return;
                case 39:
                    if (iControl != null) {
                        // A fixed {8, 0, 7} is sent under ID 38. If a float pair was given, its
                        // first value is truncated to an int and sent as 58, and its second is
                        // sent as 124. Both of those IDs reach iControl through the default path.
                        iControl.actionEvent(38, new int[]{8, 0, 7});
                        if (obj != null) {
                            actionEvent(58, (int) ((float[]) obj)[0]);
                            actionEvent(124, ((float[]) obj)[1]);
                        }
                    }
                    return;
                case 44:
                    if (shapeMediator != null) {
                        EditableObject[] selectedObjects = shapeMediator.getSelectedObjects();
                        // A null selection counts as zero objects, so nothing is deactivated.
                        int count = selectedObjects == null ? 0 : selectedObjects.length;
                        for (int index = 0; index < count; index++) {
                            ((ShapeObject) selectedObjects[index]).setActive(false);
                        }
                    }
                    return;
                case 65:
                    return;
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
                    ShadowEffects.switchShadow(shapeMediator);
                    return;
                case 96:
                    ShadowEffects.setShadowStyle(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 97: {
                    // 1上 2下 3左 4右
                    int direction = (Integer) obj;
                    // This maps the direction code to an x/y offset pair with values in {-1, 0,
                    // 1}. For example, 3 gives (-1, 0), 4 gives (1, 0), 1 gives (0, -1) and 2
                    // gives (0, 1). Any other code gives (0, 0).
                    ShadowEffects.applyShadow(shapeMediator, direction == 3 ? -1 : direction == 4 ? 1 : 0,
                            direction == 1 ? -1 : direction == 2 ? 1 : 0);
                    return;
                }
                case 98:
                    ShadowEffects.applyShadow(shapeMediator, EffectPresets.presetAt(((Integer) obj).intValue()), -1);
                    return;
                case 99:
                    ShadowEffects.removeShadow(shapeMediator);
                    return;
                case 100:
                    ThreeDEffects.remove3D(shapeMediator);
                    return;
                case 101:
                    ThreeDEffects.set3DStyle(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 102:
                    ThreeDEffects.setColor(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 103:
                    ThreeDEffects.setValue(shapeMediator, 6, ((Float) obj).floatValue());
                    return;
                case 104:
                    ThreeDEffects.setDirection(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 105:
                    ThreeDEffects.setParallel(shapeMediator, ((Boolean) obj).booleanValue());
                    return;
                case 106:
                    ThreeDEffects.setLighting(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 107:
                    ThreeDEffects.setSurface(shapeMediator, ((Integer) obj).intValue());
                    return;
                case 108:
                    ThreeDEffects.setDepth(shapeMediator, (Integer) obj);
                    return;
                case 109:
                    ThreeDEffects.apply3D(shapeMediator, EffectPresets.presetAt(((Integer) obj).intValue()), -1);
                    return;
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
                    // These IDs only mark the document as edited here. The actual work is done by
                    // iControl after forwarding.
                    enterEdit = true;
                    break;
                case 149:
                case 334: // 选择第一个幻灯片
                    // Word documents ask iControl for 148. Presentations jump to slide 0 without
                    // the extra flag. Other types do nothing.
                    if (applicationType == 1) {
                        iControl.actionEvent(148, null);
                    } else if (applicationType == 2) {
                        ((PresentationView) iControl.getView()).getManager().setCurrentSlide(0, false);
                    }
                    return;
                case 153: // 保存
                    // A null payload means false.
                    if (obj == null) {
                        obj = false;
                    }
                    // Action 379 is not handled in this switch, so it goes straight to iControl
                    // before the save starts.
                    actionEvent(379, null);
                    if (WeLinkUtil.isWeLinkFile(getFilePath())) {
                        String brodCastType = WeLinkUtil.getInstance().getCurrentType();
                        if (brodCastType == null) {
                            brodCastType = "cn.wps.moffice.broadcast.AfterSaved";
                        }

                        // For a WeLink file whose broadcast type is anything other than
                        // AfterSaved, the first save argument is forced to TRUE no matter what the
                        // caller passed. A null broadcast type counts as AfterSaved.
                        saveWriteData(!"cn.wps.moffice.broadcast.AfterSaved".equals(brodCastType)
                                ? Boolean.TRUE : (Boolean) obj, getFilePath(), brodCastType);
                    } else {
                        saveWriteData((Boolean) obj, getFilePath(), null);
                    }
                    return;
                case 154:
                    if (activeBinder == null) {
                        return;
                    }
                    actionEvent(379, null);
                    // The payload is either {Boolean, path} or a bare path, and a bare path saves
                    // with false. Nothing happens without an active binder.
                    if (obj instanceof Object[]) {
                        Object[] params = (Object[]) obj;
                        saveMsAs((Boolean) params[0], params[1].toString());
                    } else {
                        saveMsAs(false, obj.toString());
                    }
                    return;
                case 155: // 保存为pdf
                {
                    // The viewMode values follow the field comment: 336 sets 0 (browse), 337 sets
                    // 1 (edit) and 338 sets 2 (ink).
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
                case 275:
                    // A document that has not been edited is mailed directly. An edited one is
                    // saved through 153 with a null payload, which means false.
                    if (!FileHelper.isEdit(activeBinder)) {
                        sendMail();
                    } else {
                        actionEvent(153, null);
                    }
                    return;
                case 283:
                    dialogHide();
                    // A WeLink file broadcasts AfterClosed, sends 436, and returns before the
                    // normal close through toolbar action 308.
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
                    // Visible height is the total minus the toolbar and the status bar. For
                    // example, 1920 − 150 − 60 gives 1710. The payload is parsed from its
                    // toString(). A non-numeric value throws before either field is assigned, so
                    // both keep their old values.
                    viewHeight = iHeight - toolbarHeight - getStatusBarHeight();
                    break;
                case 397: {
                    // The selected object is packed before the tab bar changes the sheet list.
                    // Paste (403) passes true and the others pass false.
                    packSolidObject(false);
                    SheetView view = getActiveTable();
                    if (view != null) {
                        view.getSheetTabBar().setSelectSheet((String) obj);
                    }
                    break;
                }
                case 398:
                    if (spreadsheetTabBar != null) {
                        spreadsheetTabBar.selectSheetByName((String) obj);
                    }
                    // isSwitchSheet is set only when a phone or desk tab bar actually took the
                    // selection.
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
                        view3.getSheetTabBar().insertSheet((WorkSheet) null);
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

                    // The desk tab bar reloads even when there is no active table.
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
                case 410:
                    // The ink-stop flag is cleared and objects are packed before the ink kit is
                    // released.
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
                    // Selection is cancelled in whichever editor matches the document type. A
                    // presentation also resets mPgcurrentPage to -1.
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
                    // Leaving full screen switches to edit mode and marks the document as edited.
                    // Entering full screen (434) switches to browse mode.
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
                    int toolIndex = (Integer) obj;
                    // Tool index 0 selects type 4 and index 1 selects type 5. Other indexes leave
                    // the tool unchanged.
                    if (toolIndex == 0) {
                        isfKit.setToolType(4);
                    } else if (toolIndex == 1) {
                        isfKit.setToolType(5);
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
                case 451:
                    // Entering ink mode rebuilds the kit and then binds it to the current object
                    // list of the open document type. Each binding happens only if iControl is the
                    // matching class. OFD instead adds the overlay to its view and marks the
                    // document as edited.
                    viewMode = 2;
                    is_isf_stop = false;
                    isfKit.rebuild();
                    if (applicationType == 0 && iControl instanceof SheetHost) {
                        isfKit.getSession().setObjects(
                                ((AbstractSheet) ((SheetView) iControl.getView()).getActiveSheet()).getCurrentObjectList());
                    }
                    if (applicationType == 1 && iControl instanceof WordProcessor) {
                        isfKit.getSession().setObjects(((WPShapeMediator) shapeMediator).getList());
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
                case 452:
                    is_split_control = (Integer) obj;
                    // The session bitmap is dropped only when the session has content.
                    if (isfKit.getSession().hasContent()) {
                        isfKit.getSession().setBitmap((Bitmap) null);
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
                    // While tracking revisions is on, this leaves revise mode instead of applying
                    // the accept/reject status.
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
                    isHorizontal = ((Integer) obj).intValue() == 2;
                    return;
                case 494:
                    return;
                case 501: {
                    // A missing binder or a path that is not writable closes the app and sends 435
                    // instead of saving. This case also accepts revisions (status 0) and sends 472
                    // with 0 before saving. Case 508 skips those two steps.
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
                    // Hiding ink also leaves revise mode. Showing ink does nothing more.
                    if (hideInk) {
                        quitRevise();
                    }
                    return;
                case 508: {
                    // This is the same guard as 501: close and send 435 when there is no binder or
                    // the path is not writable. Unlike 501, it saves without first changing the
                    // revision status.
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
                    float[] size = (float[]) obj;
                    float width_value = size[0];
                    float height_value = size[1];
                    // A negative value means that dimension is left alone. For example, {120, -1}
                    // changes only the width, and {-1, -1} changes nothing.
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
                    CellChange mediator = getActiveMediator();
                    EditableObject[] selectedObjects = mediator.getSelectedObjects();
                    // Rotation is applied only when exactly one object is selected. A null or
                    // multiple selection is ignored, but the event is still forwarded.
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
                        spreadsheetTabBar.setEditMode(((Boolean) obj).booleanValue());
                    }
                    if (SystemConfig.PHONE && sheetTabBarPhone != null) {
                        sheetTabBarPhone.setEditMode(((Boolean) obj).booleanValue());
                    }
                    if (SystemConfig.DESK && sheetTabBarPadPro != null) {
                        sheetTabBarPadPro.setEditMode(((Boolean) obj).booleanValue());
                    }
                    break;
                case 535:
                    // The flag picks the flip code. Here true gives 1 and false gives 0. Case 536
                    // uses 2 for true and 3 for false.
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
                // The first branch covers a selected object that can hold text. If the view is not
                // yet editing, it starts editing, moves the caret to the start of the current
                // table cell when there is one, and stops without showing the keyboard. Only an
                // edit that is already running reaches showSoftInput below. A selected object
                // whose text cannot be edited stops here without doing anything.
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
                            if (selected.hasTable()) {
                                // 光标移到所在单元格的起始位置
                                STWord editor = PUtilities.getActiveEditor();
                                long startOffset = TableUtil.getCellElement(editor.getSelectionStart(),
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
                        // With nothing selected, a sheet either shows the cell input or starts
                        // editing the active cell. A word document hands off to iControl as action
                        // 578. A presentation falls through to its active editor. Other types
                        // stop. Every path that reaches break is also forwarded as 552.
                        if (applicationType == 0) {
                            SheetView table = getActiveTable();
                            if (table.isCellEditing()) {
                                table.showCellInput();
                            } else {
                                table.startCellEdit(table.getActiveRow(), table.getActiveColumn(), true, false, true);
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
                case 567:
                    // This runs only for a non-null payload and a mediator view of app type 0.
                    // Payload false takes the source text from the chooser, with type 1 when the
                    // row option is checked and 2 otherwise. Payload true passes type 1 with an
                    // empty source. The chooser is then shown or hidden to match the payload.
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
                case 568:
                    if (obj != null) {
                        String currentSelectRange = (String) obj;
                        getActiveTable().setCurrentSelectRange(currentSelectRange);
                        // The data source text always starts with "=". For example, "A1:B3"
                        // becomes "=A1:B3", and "=A1:B3" is kept as is.
                        if (!currentSelectRange.startsWith("=")) {
                            choiceDataSource.setSourceText("=" + currentSelectRange);
                        } else {
                            choiceDataSource.setSourceText(currentSelectRange);
                        }
                    }
                    break;
                case 569:
                    // The chart source edit is cancelled with -1/null, and the chooser hidden,
                    // only while the active table has an update pending.
                    if (getActiveTable() != null && getActiveTable().isUpdatePending()) {
                        shapeMediator.editChartDataSource(false, -1, null);
                        showChartDataChoiceView(false);
                    }
                    break;
                case 577: {
                    SheetView table = getActiveTable();
                    ViewController view = shapeMediator.getView();
                    if (table != null) {
                        table.commitEdit();
                    }
                    if (view != null) {
                        view.isEditing();
                    }
                    return;
                }
                case 581:
                    if (EditorConfig.SETTINGS.canClipPicture()) {
                        ViewController view = shapeMediator.getView();
                        view.setPictureClip(!view.isPictureClip());
                        shapeMediator.fireChangeEvent(shapeMediator.getSelectedObjectsAndComment(2), -1);
                    }
                    break;
                case 586: {
                    EditableObject[] current = ((ObjectEditView) ((SheetView) getActivePane()).getMediator().getView())
                            .getCurrentObjects();
                    boolean isClearFill = (Boolean) obj;
                    for (EditableObject temp : current) {
                        // When fill is being restored rather than cleared, each object is detached
                        // from the view and 439 is sent with {-1, -1} before setNoFill. Clearing
                        // the fill skips both steps.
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
                    // The path may be null.
                    String path4 = obj != null ? (String) obj : null;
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
                    // The current selection range is applied again through the touch controller,
                    // keeping both ends.
                    long selectionStart = getEWord().getSelectionStart();
                    long selectionEnd = getEWord().getSelectionEnd();
                    WordTouchHandler mouseManager = getEWord().getMouseManager();
                    if (mouseManager instanceof WPTouchController) {
                        ((WPTouchController) mouseManager).setSelection(selectionStart, selectionEnd, true);
                    }
                    break;
                }
                case 677:
                    // For a presentation with a browser view, this jumps to the first page and
                    // returns. Otherwise 677 is forwarded.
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

}
