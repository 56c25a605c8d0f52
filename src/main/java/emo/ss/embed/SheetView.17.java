package emo.ss.embed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsoluteLayout;
import com.android.a.a.e.w;
import com.android.a.a.x;
import com.javax.swing.SwingUtilities;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.CellAttribute;
import emo.book.model.ControlObject;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.SheetChangeListener;
import emo.book.model.Workbook;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.chart.view.ChartController;
import emo.commonkit.format.CodedText;
import app.doors.Disposable;
import emo.doors.settings.AppSettings;
import emo.graphics.ObjectEditView;
import app.shape.edit.CellChange;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.ThreadWorker;
import emo.main.YozoApplication;
import emo.simpletext.control.STWord;
import emo.simpletext.control.SimpleTextInputConnection;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.beans.header.ColumnHeader;
import emo.ss.beans.header.RowHeaderBean;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.explain.CellGrid;
import emo.ss.explain.DataValidator;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.c.keys.KeyHandler;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.event.SelectRangeListener;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.formula.token.CellRef;
import app.wp.control.RecordUtil;
import app.wp.control.TextObject;
import java.util.LinkedList;
import java.util.Vector;

public class SheetView extends AbsoluteLayout
        implements View.OnFocusChangeListener, View.OnHoverListener,
        View.OnKeyListener, View.OnTouchListener, w,
        Disposable, EventHandler, PivotModel,
        SheetChangeListener, IndexListener, FunctionHandler,
        TextDocumentListener, SelectionListener, Runnable {

    private CellChange cellChange;
    private boolean dataChanged;
    private boolean ctrlDown;
    private boolean disposed;
    private int statusFlags;
    private emo.ss.edit.autoshape.SheetView mediator;
    private SheetDrawView borderDrawer;
    private CellAttribute scrollController2;
    private emo.book.model.SheetView layoutHelper;
    private VChart chartView;
    private SimpleTextInputConnection caretHelper;
    private boolean chartActive;
    protected CellGrid sheetModel2;
    private ScaleCacheSS scaleCache;
    private int x;

    // Posts a refresh request to the worker thread unless the application is being disposed.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            // No refresh is queued while the application is disposing, or before a worker exists.
            if (instance != null && !instance.willDispose()) {
                ThreadWorker worker = SheetView.this.threadWorker;
                if (worker != null) {
                    worker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };

    protected boolean ignoreInput = false;
    private int hoverTarget = -1;

    //行拖动柄的中心
    private int bottomHandleX = -1;
    //行拖动柄的Y
    private int bottomHandleY = -1;
    private int columnPointerX = -1;
    //列拖动柄的中心
    private int columnHeaderCenter = -1;
    private int drawMargin;
    public Drawable leftHandle;
    public Drawable leftDrawable;
    public Drawable mArrowUp;
    public Drawable background;
    private Drawable backgroundDrawable;

    private Workbook workbook;
    private int activeSheetIndex;

    private emo.book.model.SheetView activeSheet;

    private ObjectLayout sheetModel;
    private SelectionBox cellEditorState;
    private RowHeaderBean rowHeader2;
    private ColumnHeader colHeader;
    private CellSelector cellCursor;
    private SelectionManager selectRange;
    private SheetTouchHandler scrollController;
    private SheetTabBar tabBar;

    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Only message 12345 is handled here, the same code refreshTask sends; any other code
            // returns false so another callback can take it.
            if (message.what != 12345) {
                return false;
            }
            synchronized (SheetView.this) {
                SheetView.this.needsRedraw = true;
                // Converts the accumulated pixel offsets x and y into a column and row under the
                // view lock, then zeroes them, so offsets gathered after this point count toward
                // the next scroll rather than being applied twice.
                SheetView.this.pendingColumn = SheetView.this.scrollController.toColumn(SheetView.this.x);
                SheetView.this.pendingRow = SheetView.this.scrollController.toRow(SheetView.this.y);
                SheetView.this.scrollController.scrollTo(SheetView.this.pendingColumn, SheetView.this.pendingRow);
                SheetView.this.x = 0;
                SheetView.this.y = 0;
            }
            // A missing obj means a non-forced refresh; refreshTask always sends Boolean.TRUE.
            boolean force = message.obj != null ? ((Boolean) message.obj).booleanValue() : false;
            SheetView.this.refreshAfterScroll(force);
            // The pending column and row are cleared only after refreshAfterScroll has run, so the
            // refresh still sees the target cell; the lock keeps a concurrent handler from reading
            // half-cleared values.
            synchronized (SheetView.this) {
                SheetView.this.pendingColumn = 0;
                SheetView.this.pendingRow = 0;
                SheetView.this.finishScroll();
            }
            SheetView.this.needsRedraw = true;
            SheetView.this.postInvalidate();
            return true;
        }
    }

    private class MessageHandler extends Handler {
        MessageHandler() {}

        @Override
        public void handleMessage(Message msg) {
            // what 1 shows the hyperlink menu and what 2 scrolls to a cell; in both, obj must be
            // an Integer. Any other code throws.
            switch (msg.what) {
                case 1:
                {
                    final int pos = (Integer) msg.obj;
                    showHyperlinkMenu(pos, msg.arg1, msg.arg2);
                    break;
                }

                case 2:
                {
                    final int flags = (Integer) msg.obj;
                    scrollToCell(flags, msg.arg1, msg.arg2);
                    break;
                }

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    public boolean isRowRangeSelected() {
        return activeSheet.isRowRangeSelected();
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
            return activeSheet.getVerticalScrollStep();
        }

        if (dir == 0) {
            return activeSheet.getHorizontalScrollStep();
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
                        FormulaEvaluator.tokenize(value, activeSheet, activeSheet.getEditRow(), activeSheet.getEditColumn());
                if (list != null && list.size() != 0) {
                    // collectReferences works on a copy of the token list.
                    LinkedList<CodedText> formulaObj = (LinkedList<CodedText>) list.clone();
                    Vector vector = FormulaEvaluator.collectReferences(formulaObj, activeSheet,
                            activeSheet.getEditRow(), activeSheet.getEditColumn());

                    // With no function being edited, the formula bar is filled from the cell only
                    // when it is empty, and the reference candidates are applied to the selection.
                    if (MainApp.getInstance().getMainControl().formulaBar.getEditFunction() == null) {
                        String s = MainApp.getInstance().getMainControl().formulaBar.getFormula().getText();
                        if (s == null || s.length() < 1) {
                            MainApp.getInstance().getMainControl().formulaBar.setFormulaEditorText(value);
                        }
                        LinkedList[] result = FormulaEvaluator.splitReferences(value, activeSheet,
                                activeSheet.getEditRow(), activeSheet.getEditColumn());
                        selectRange.applyCandidates(activeSheet.getSheetIndex(), vector, result[0], result[1], cellEditor, sync);
                    } else {
                        long mTime = sl.getTimestamp();
                        Document2 doc = word.getDocument();
                        STAttrStyleManager sas = doc.getAttributeStyleManager();
                        SimpleAttributeSet set = new SimpleAttributeSet();
                        Object obj = cellEditor.getCharAttr();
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
                    Object obj = cellEditor.getCharAttr();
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
        return computeColumnPixel(getActiveRegionViewID(), colFlag, true);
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
        return getCellPosition(getActiveRegionViewID(), column, true);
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
        if (getSsMainControl().isBold()) {
            ControlObject sl = getSsMainControl().getSheet();
            if (sl instanceof SheetCellEditor) {
                if (MainApp.getInstance().getMainControl().formulaBar != null) {
                    addSelectRangeListener((SelectRangeListener) MainApp.getInstance().getMainControl().formulaBar);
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

    public int getColumnEnd(int width) {
        return columnAtPixelX(getActiveRegionViewID(), width, true);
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

    public int[] getCellBounds(int ref, int bits) {
        return adjustBounds(SheetLayoutUtil.getFreezeRegion(this, false, ref, bits));
    }

    public int getRowSize(int row) {
        return rowAtPixelY(getActiveRegionViewID(), row, true);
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
                            graudientY = computeVerticalScroll(getCellFlags(getActiveRegionViewID())) * 2;
                            if (graudientY == 0) graudientY = 40;
                            scrollByDelta(0, graudientY);
                            invalidate();
                        } else if (v > 0) {
                            graudientY = -computeVerticalScroll(getCellFlags(getActiveRegionViewID())) * 2;
                            if (graudientY == 0) graudientY = 40;
                            scrollByDelta(0, graudientY);
                            invalidate();
                        }
                        if (h < 0) {
                            // A horizontal wheel step moves twice the row height of the active
                            // region. If that height is 0, 40 pixels is used instead.
                            graudientX = -getRowHeight(getRowSize2(getActiveRegionViewID())) * 2;
                            if (graudientX == 0) graudientX = 40;
                        } else if (h > 0) {
                            graudientX = getRowHeight(getRowSize2(getActiveRegionViewID())) * 2;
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
                } else if (cellCursor != null && cellCursor.contains(eX, eY)) {
                    hoverTarget = 4;
                    eventHandle = cellCursor.handleHover(event, eX, eY);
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
        if (RecordUtil.isModifierEvent(event) && ignoreInput) {
            return false;
        }
        EditableObject[] eo = MainApp.getInstance().getActiveMediator().getSelectedObjects();
        // With floating objects selected, arrow keys nudge those objects and never reach the
        // sheet's own cursor keys.
        if (eo != null && eo.length > 0 &&
                (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            int loc = CellRef.keyDiversion(keyCode);
            MainApp.getInstance().getActiveMediator().nudgeObjects(loc, RecordUtil.isModifierEvent(event));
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
                STWord word = sl.getWord();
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
        if (RecordUtil.isModifierEvent(event)) {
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

        layoutToSize(width, height);
        notifyScrollParamChanged();
    }
}
