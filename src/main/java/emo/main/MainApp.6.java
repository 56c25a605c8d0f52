package emo.main;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import com.android.compat.graphics.ColorValue;
import com.android.compat.graphics.event.GraphicsEventListener;
import com.sysafen.browser.BrowserKit;
import com.sysafen.browser.BrowserViewInterFace;
import com.sysafen.browser.pg.BrowserPgView;
import com.cyvelia.PGDocumentView;
import com.cyvelia.events.DocumentViewEventListener;
import com.syrotro.office.IYozoApplication;
import com.syrotro.office.base.R;
import emo.chart.attr.ChartObject;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ink.InkController;
import emo.editor.control.EditableObject;
import emo.editor.control.ShapeAttributes;
import emo.filter.model.FilterCriteria;
import emo.presentation.view.PresentationView;
import app.shape.edit.CellChange;
import app.shape.edit.SelectionAttrs;
import app.shape.edit.ShapeFlags;
import emo.shape.edit.ShapeGeometry;
import emo.shape.fill.FillPresets;
import emo.ss.beans.selection.CellSelector;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.embed.SheetHost;
import emo.ss.embed.SheetView;
import emo.system.ErrorLog;
import emo.table.control.TableControlUtil;
import app.wp.control.TextObject;
import app.wp.control.WordProcessor;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Hosts the active application pane and answers action-value queries for it. The ink, view-mode
 * and orientation answers do not depend on a pane being set.
 */
public class MainApp extends FrameLayout
        implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        GraphicsEventListener, DocumentViewEventListener {

    private View activeView;
    private boolean fullScreen = false;
    private boolean pgPlay = false;
    private boolean isNewFile = false;
    private ColorValue gradientColorArray[];
    private float gradientFactorArray[];
    /**
     * Starts at -1. The code below treats 0 as the spreadsheet case, which uses active sheet
     * lookups, and 2 as the presentation case, which uses pview and BrowserPgView.
     */
    private int applicationType = -1;
    private PresentationView pview;
    private InkController isfKit;
    private CellChange shapeMediator;
    private BrowserViewInterFace browserView;
    private PGDocumentView pgBrowserView = null;
    private ApplicationPane iControl;
    private IYozoApplication.OpenCallback openCallback;
    public int is_split_control = -1;

    private BrowserKit browserKit;
    private int viewMode ;
    public boolean isHorizontal;

    /**
     * Views that endShow puts back into the main container, in list order. The list is emptied
     * afterwards, so a second endShow adds nothing.
     */
    private final ArrayList<View> mChildren_PgPlay = new ArrayList<>();

    /**
     * Ends slide-show playback. It removes the given view (null is allowed), restores the saved
     * children, resets the play and full-screen flags, and notifies the application and the open
     * callback.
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
        // Resizing waits 100 ms, so it runs after the restored children are back in the container.
        // The presentation browser is re-initialised only when it is not yet initialised.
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
     * The id is not used. Every call schedules the same sheet event 100 ms later, and repeated
     * calls each post it again.
     */
    public void fireEventSheetView(int id) {
        postDelayed(sheetEvent, 100);
    }

    private final Runnable sheetEvent = new Runnable() {
        @Override
        public void run() {
            // Fires only when the pane is a SheetHost; its view is then cast to SheetView.
            if (iControl instanceof SheetHost) {
                ((SheetView) iControl.getView()).getActiveSheet()
                        .fireEvent(1090519048L);
            }
        }
    };

    /**
     * Answers a value request by action id; ids not handled here are passed on
     * to the active pane, and some of its answers are converted for the caller.
     */
    public Object getActionValue(int id, Object... paramers) {
        // Any exception thrown while answering is logged and turns into a null answer. This
        // includes a null field or a failed cast.
        try {
            // These ids are answered even when no pane is set. isfKit must be non-null for them.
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

            // With no pane set, every other id yields null.
            if (iControl != null) {
                switch (id) {
                    // Each shape-attribute case calls getAutoShapeManager before reading the
                    // static ShapeAttributes.manager. Keep that order when adding cases.
                    case 83:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getFillColor();

                    case 84:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getFillAlpha();

                    case 86:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getFillTexture();

                    // Besides returning the gradient, this stores its colours (slot 1) and factors
                    // (slot 2) in fields. Case 613 reads those fields, so it reflects the last
                    // request for this id and sees null before the first one.
                    case 87: {
                        getMainControl().getAutoShapeManager();
                        Object gradient[] = ((SelectionAttrs) ShapeAttributes.manager).getGradientInfo();
                        gradientColorArray = (ColorValue[]) gradient[1];
                        gradientFactorArray = (float[]) gradient[2];
                        return gradient;
                    }
                    case 187: {
                        getMainControl().getAutoShapeManager();
                        SelectionAttrs atributeManager = (SelectionAttrs) ShapeAttributes.manager;
                        return !(atributeManager.isEditing3()
                                || atributeManager.hasSpecialLayout());
                    }
                    case 188: {
                        getMainControl().getAutoShapeManager();
                        SelectionAttrs actionManager = (SelectionAttrs) ShapeAttributes.manager;
                        // By precedence, "style applicable AND (not only type 0 OR moving)" is one
                        // term. That term is ORed with the special-layout check, and the whole
                        // result is negated.
                        return !(actionManager.canApplyStyle() && (!actionManager.isOnlyType(0) || actionManager
                                .isMoving())
                                || actionManager.hasSpecialLayout());
                    }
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
                        return ((SelectionAttrs) ShapeAttributes.manager).getDashType();

                    case 101:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getArrowType();

                    case 111:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getShadowType();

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
                        return ((SelectionAttrs) ShapeAttributes.manager).getLineColor();

                    case 93:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getLineWidth();

                    case 94:
                        getMainControl().getAutoShapeManager();
                        return ShapeAttributes.manager.getLineStyle();

                    case 380:
                        // Without a presentation view the answer is true.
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

                    case 396: {
                        // Returns {all tab names, index of the active sheet} only when the active
                        // name appears in the tab list. Otherwise it returns null, and it always
                        // does so outside type 0.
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

                    case 416:
                        // Reads pview only for type 2; any other type answers -1.
                        return applicationType == 2 ? pview
                                .getPresentation().getCurrentSlideIndex() : -1;

                    case 429:
                        return currentObjectIsEditing();

                    case 452:
                        return is_split_control;

                    case 461:
                        if (activeView instanceof PresentationView && isEditView()) {
                            return ((PresentationView) activeView).getNormalView()
                                    .getNoteEvn().showing ? 1 : 0;
                        }
                        return -1;

                    case 479:
                        return isTrackRevisions();

                    case 485: {
                        // True only when the selection runs from row 0 through row 1048575.
                        View view = getInstance().getApplicationPane()
                                .getView();
                        if (view instanceof SheetView) {
                            CellSelector select = ((SheetView) view)
                                    .getSelectBorder();
                            return select.getFirstRow() == 0
                                    && select.getLastRow() == 1048575;
                        }
                        return false;
                    }
                    case 495:
                        return isHorizontal;

                    case 497:
                        if (iControl != null) {
                            // The BrowserKit is built once, from the pane current at that moment,
                            // and is reused by every later request.
                            if (browserKit == null) {
                                browserKit = new BrowserKit(iControl);
                            }
                            return browserKit.getPageView(0);
                        }
                        return null;

                    case 503:
                        // In the word processor the answer is true when nothing is selected or the
                        // view is editing. Otherwise it is true only for a single selected
                        // TextObject. Other panes answer false.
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

                    case 512: {
                        // Only the first selected object is read. A null selection answers null.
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
                    case 514: {
                        // Converts the width from pixels to centimetres, rounded to two decimals.
                        // For example, 190 px at 37.8 px/cm is 5.0265, formatted as "5.03", giving
                        // 5.03f. A width of -1 or a null selection gives 0.0F.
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
                        // Same conversion as 514, applied to the height.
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
                    case 516: {
                        EditableObject mSelected[] = getActiveMediator()
                                .getSelectedObjects();
                        // If filterSelectable returns a different array from the one it was given,
                        // the answer is false before the replace check runs.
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

                    case 544: {
                        // Object-type code, checked in this order. An object being edited in a
                        // sheet gives 1, a selected chart 4, any other selection the manager's
                        // type, a table selection 2, and a spreadsheet 12. After that, the active
                        // mediator's first object is checked for a chart. The fallbacks are 5 for
                        // type 1, 13 for type 2, and 0 otherwise.
                        if (iControl.getView() instanceof SheetView
                                && ((SheetView) iControl.getView())
                                .getActiveSheet().isEditingObject()) {
                            return 1;
                        }

                        // shapeMediator must be set at this point.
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
                        // Returns the arrange state only when arranging is possible; otherwise
                        // false.
                        if (ShapeAttributes.manager.canArrange()) {
                            return ShapeAttributes.manager.getArrangeState();
                        }
                        return false;

                    case 546:
                        // True only for exactly one selected object that is not fixed.
                        return shapeMediator.getSelectedObjects() != null
                                && shapeMediator.getSelectedObjects().length == 1
                                && !shapeMediator.getSelectedObjects()[0].isFixed();

                    case 567:
                        return getActiveTable() != null
                                && getActiveTable().isUpdatePending();

                    case 570: {
                        // The sheet cell editor's word takes precedence over the word processor's.
                        // The answer is null when neither exists.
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
                        // Relies on case 544 answering an Integer. A type of 10 selects the chart
                        // fill types.
                        if ((Integer) getActionValue(544) == 10) {
                            return FillPresets.getChartFillTypes();
                        }
                        return FillPresets.getShapeFillTypes();

                    case 612:
                        // Answers 1 for type 10. Otherwise it answers 3 when isAllLines holds for
                        // the selection and 2 when it does not.
                        if ((Integer) getActionValue(544) == 10) {
                            return 1;
                        }
                        return ShapeFlags
                                .isAllLines(shapeMediator == null ? null
                                : shapeMediator.getSelectedObjects()) ? 3 : 2;

                    case 613:
                        return FillPresets.getGradientValue(gradientColorArray, gradientFactorArray);

                    case 614:
                        return FillPresets.describeColor((ColorValue) paramers[0]);

                    case 617:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).getStyleArray();

                    case 618:
                        getMainControl().getAutoShapeManager();
                        return ((SelectionAttrs) ShapeAttributes.manager).findPresetIndex();

                    case 627:
                        return getPgViewContinueInfo();

                    case 634: {
                        // Outside the spreadsheet type these two ids answer null rather than
                        // false.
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
                    case 636:
                        // When this does not apply, break passes the id on to the pane like any
                        // unhandled id.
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
                // Null answers from the pane are returned unchanged, so the conversions below
                // never see null.
                if (value == null) {
                    return null;
                }
                switch (id) {
                    case 52: {
                        // Flattens the FilterCriteria into 15 fixed slots. Slot 0 is the scope
                        // value rounded half up for non-negative values (2.5 gives 3, 2.4 gives
                        // 2), while slot 11 keeps it unrounded. A missing color leaves slot 2
                        // null.
                        FilterCriteria data = (FilterCriteria) value;
                        float conditionValue = data.getScopeValue();
                        String auto = data.getText();
                        ColorValue color = data.getColor();
                        Object result[] = new Object[15];
                        result[0] = (int) (0.5f + conditionValue);
                        result[1] = auto;
                        if (color != null) {
                            result[2] = color.getRgb();
                        } else {
                            result[2] = null;
                        }
                        result[3] = data.isWildcard();
                        result[4] = data.getSearchOrder();
                        result[5] = data.getSearchStyle();
                        result[6] = data.getCorner();
                        result[7] = data.getContent();
                        result[8] = data.getCompareText();
                        result[9] = data.isFormatMatched();
                        result[10] = data.isMatchCase();
                        result[11] = conditionValue;
                        result[12] = data.getDirection();
                        result[13] = data.getMatchMode();
                        result[14] = data.getRangeMode();

                        return result;
                    }
                    case 142: {
                        // Slot 1's color becomes its RGB int, or 0 when missing; slot 0 passes
                        // through.
                        Object avalue[] = (Object[]) value;
                        if (avalue != null) {
                            return new Object[]{avalue[0],
                                    avalue[1] == null ? 0 : ((ColorValue) avalue[1]).getRgb()
                            };
                        } else {
                            return avalue;
                        }
                    }

                    case 144:
                    case 366:
                        // Any answer that is not a ColorValue becomes 16777215 (0xFFFFFF).
                        return value instanceof ColorValue ? ((ColorValue) value).getRgb() : 16777215;
                }

                // All other pane answers are returned unchanged.
                return value;
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
        return null;
    }
}
