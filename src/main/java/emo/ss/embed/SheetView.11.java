package emo.ss.embed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.android.a.a.j;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.e.w;

import emo.editor.control.ViewController;
import emo.book.model.BaseTableView;
import emo.api.sheet.CellEditListener;
import emo.api.table.model.CellModel;
import emo.book.model.ControlObject;
import emo.api.sheet.FormulaBarControl;
import emo.api.sheet.FormulaListener;
import emo.api.sheet.RegionViewListener;
import emo.api.sheet.ScrollListener;
import emo.ss.embed.SheetHost;
import emo.book.model.Workbook;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.UndoManager;
import emo.chart.attr.ChartObject;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.font.FontGraphics;
import emo.display.split.SplitMetrics;
import app.doors.CellRange;
import app.doors.DoorsListener;
import emo.doors.settings.AppSettings;
import emo.doors.undo.EditUndoManager;
import emo.autosave.DocumentSaver;
import emo.graphics.BaseDrawView;
import app.shape.edit.CellChange;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ViewChangeListener;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.UndoEditManager;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.SelectionListener;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.explain.CellGrid;
import emo.ss.model.SheetEditCheck;
import emo.ss.model.data.RangeObject;
import emo.ss.model.pane.PaneModel;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.i.render.PreviewRenderer;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.util.MergeUtil;
import emo.sheet.Cell;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener,
        View.OnTouchListener, com.android.a.a.e.w, DoorsListener, SheetHost, CellEditListener, ScrollListener, RegionViewListener,
        FormulaListener, ViewChangeListener, SelectionListener, Runnable {
    private static SparseIntArray indexMap;
    private int pendingRow;
    private CellChange activeMediator;
    private ViewController viewController;
    private Scroller scroller2;
    private UndoEditManager document;
    private STWord mCellWord;
    private boolean hasFrozenLeft;
    private boolean hasFrozenTop;
    private boolean hasBottomPane;
    private boolean bottomEdgeVisible;
    private SheetDrawView borderDrawer;
    private CellModel editingCell;
    private BaseTableView editingSheet;
    private int editRegion;
    protected CellGrid sheetModel2;
    private ScaleCacheSS scaleCache;
    private int y;
    private int[] paneValues = new int[4];
    private int activeRow = -1;
    private int activeColumn = -1;
    private com.android.a.a.ae mSelectionBounds = new com.android.a.a.ae(0, 0, 0, 0);
    private Rect frozenLeftRect = new Rect();
    private Rect frozenTopLeftRect = new Rect();
    private Rect bottomLeftBounds = new Rect();
    private Rect bottomEdgeRect = new Rect();
    private boolean mEditing = false;
    private boolean enterKeyEvent = false;
    public Drawable background;
    public Drawable leftDrawable;
    public Drawable leftHandle;
    private Workbook workbook;
    private int activeSheetIndex;
    private BaseTableView activeSheet;
    private PaneModel sheetModel;
    private SelectionBox selectionBox;
    private SelectionManager selectRange;
    private SheetTouchHandler scrollController;
    private FormulaTracer auditingListener;
    private SheetLayout chartHost;
    private SplitBar splitBar;

    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what != 12345) {
                return false;
            }

            boolean refreshSplit = false;
            synchronized (SheetView.this) {

                dataChanged = true;
                mPendingColumn = scrollController.toColumnOffset(x);
                pendingRow = scrollController.toRowOffset(y);
                scrollController.scrollBy(mPendingColumn, pendingRow);
                x = 0;
                y = 0;

            }

            if (msg.obj != null) {
                refreshSplit = (Boolean) msg.obj;
            }

            redrawAsync(refreshSplit);
            synchronized (SheetView.this) {
                mPendingColumn = 0;
                pendingRow = 0;
                SheetView.this.resetScrollState();//重置所有滑动状态
            }

            dataChanged = true;
            SheetView.this.postInvalidate();

            return true;
        }
    }

    private class MessageHandler extends Handler {

        MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SheetView.this.showHyperlinkMenu(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    break;
                case 2:
                    SheetView.this.scrollToCell(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /*
     * 结束单元格编辑并提交编辑器中的值
     * */
    @Override
    public void onEventWith(final Object... args) {

        FormulaBarControl formulaBar = MainApp.getInstance().getMainControl().formulaBar;
        selectRange.activate(false);

        ControlObject editor = getSsMainControl().getActiveEditor();
        if (editor == null) {
            editingSheet = null;
            formulaBar.cancelButtonClick();
            formulaBar.formulaSelect(0, 0);
            return;
        }
        boolean isSheetCellEditor = editor instanceof SheetCellEditor;
        if (isSheetCellEditor) {
            STWord formulaViewWord = editor.getWordModel();
            formulaViewWord.finishComposingText();
            if (args != null && (args.length == 0 || (args.length == 1 && !((Boolean) args[0]))) && enterKeyEvent == false) {
                if (!SystemConfig.PHONE) {
                    formulaViewWord.hideSoftInput();
                }
            }
        }
        Object oldValue = getCellValue(activeRow, activeColumn);//原始单元格值
        Object value = editor.getValue();//新输入的值

        if (getSsMainControl().getEditSheetIndex() == this.activeSheetIndex) {

            TextStyle attr = null;
            if (isSheetCellEditor) {
                attr = ((SheetCellEditor) editor).collectAttributes();
            }


            formulaBar.showFunctionNames(false);
            formulaBar.setMessagePanelShow(false);

            if (value instanceof ComposeElement && attr == null) {
                ComposeElement elem = (ComposeElement) value;
                Document2 doc = editor.getWordModel().getDocument();
                Paragraph para = doc.getLeaf(elem.getStartOffset(doc));
                float dSize = AppSettings.getDefaultFontSize() / AppSettings.getDefaultColumnCount();
                float size = doc.getAttributeStyleManager().getFontSize(para);
                if (dSize - size >= 1) {
                    attr = new TextStyle();
                    attr.hasFontSize = true;
                    attr.fontSize = size;
                }
                String dName = AppSettings.getHomeDirectory();
                String name = doc.getAttributeStyleManager().getAsiaName(para);
                if (!dName.equals(name)) {
                    if (attr == null) {
                        attr = new TextStyle();
                    }
                    attr.hasFontName = true;
                    attr.fontName = name;
                }
            }

            if ((!(oldValue instanceof PictureObject) || !oldValue.equals(value))
                    && !(value instanceof ChartObject)
                    && workbook.setValueAt(value, activeRow, activeColumn, editRegion % 4, attr, true) != null) {
                // 值未被接受，继续编辑
                View view = editor.getView();
                if (view != null) {
                    if (view instanceof STWord) {
                        STWord word = (STWord) view;
                        BaseTableView[] selectSheets = getModel().getSelectSheets();
                        Vector<CellRange> selectVector = getModel().getSelectVector();
                        boolean blocked = !SheetEditCheck.canEdit(getModel().getBookName(), selectSheets, selectVector);
                        if (getSsMainControl().isFormulaEditing() && word.getText().trim().endsWith(")")
                                && (int) word.getCaret().getDot() == word.getText().length() - 1 && !blocked) {
                            word.getCaret().setDot(word.getCaret().getDot() - 1L);
                            formulaBar.getFormula().getCaret().setDot((long) (int) word.getCaret().getDot());
                        }
                    }
                    view.requestFocus();
                    formulaBar.caretUpdate(null);
                }
                return;
            }

            if (isSheetCellEditor) {
                if (!SheetRangeHelper.isUnitEnabled(getModel())) {
                    STWord word = editor.getWordModel();
                    String text = word.getText();
                    if (text != null && text.length() > 0) {
                        text = text.substring(0, text.length() - 1);
                        if (text.indexOf(' ') == -1 && text.indexOf('\n') == -1 && text.indexOf('\r') == -1) {
                            long offset = editor.getTimestamp();
                            AutoCorrectHandler autoCorrect = (AutoCorrectHandler) word.getDocument().getHandler(10);
                            autoCorrect.replace(word, offset + word.getText().length() - 1, '\u000b');
                        }
                    }
                }
                stopEditHelper(editor.getWordModel());
                ((SheetCellEditor) editor).getEditBox().stopEdit(this);
                editor.removeListener(this);
            }

            clearEditor();

            if (getSsMainControl().isFormulaEditing())//如果编辑公式状态，打断公式编辑
            {
                getSsMainControl().stopFormulaEdit(false, false);
            }

            if (hasInputFlag(3)) {
                formulaBar.setFormulaBar(activeSheet.getCellName(activeSheetIndex), activeSheet.getCellContent(activeSheetIndex), "");
            }

            updateView(true);

            if (auditingListener != null && auditingListener.isTracing()) {
                notifyAuditingSelection(editRegion % 4);
            }


            setInputFlag(-4);

            if ((MainApp.getInstance().getAppType() == 2
                    || MainApp.getInstance().getAppType() == 1)
                    && MainApp.getInstance().getActiveTable() != null
                    && MainApp.getInstance().getActiveTable().isEditing()) {
                if (MainApp.getInstance().getAppType() == 2) {
                    MainApp.getInstance().getPresentationView().getUndoManager().resetStandardBar();
                } else if (MainApp.getInstance().getAppType() == 1) {
                    UndoManager undoManager = MainApp.getInstance().getEWord()
                            .getUndoManager();
                    if (undoManager instanceof EditUndoManager) {
                        MainApp.getInstance().updateUndo(
                                (EditUndoManager) undoManager);
                    }
                }
            } else {
                EditUndoHelper.getUndoManager()
                        .resetStandardBar();
            }


        }
        editingSheet = null;
        formulaBar.cancelButtonClick();
        formulaBar.formulaSelect(0, 0);

    }



    public synchronized boolean showHyperlinkMenu(int region, int x, int y) {
        if (x < 0 || y < 0) {
            return false;
        }
        if (x > 1048575) {
            x = 1048575;
        }

        if (y > 16383) {
            y = 16383;
        }

        if (region < 0) {
            region = getActiveRegionViewID();//activate region
        }
        else if (region >= 16) {
            region -= 16;
        }

        int freeze = sheetModel.getFreezeFlags();
        if (SplitBar.isRowPane(region) && (freeze & 4) != 0 && x < sheetModel.getFrozenRows()) {
            return false;
        }

        if (SplitBar.isColumnPane(region) && (freeze & 8) != 0 && y < sheetModel.getFrozenColumns()) {
            return false;
        }

        int mh = sheetModel.getRegionY(region);
        int mw = sheetModel.getRegionX(region);

        int rowPos = getRowPosition(region, x, false);
        int colPos = getColumnPosition(region, y, false);
        int paneFlags = toPaneFlags(freeze);
        int dy = needsRowScroll(sheetModel, region, rowPos, x) ? (mh - rowPos) : (0 - getOffsetY());

        int dx = needsColumnScroll(sheetModel, region, colPos, y) ? (mw - colPos) : (0 - getOffsetX());

        if (activeSheet.isBusy()) {
            borderDrawer.invalidateObjects();
            chartHost.update();
            return true;
        }

        boolean fire = updatePanes(paneFlags + 1, toPaneFlags(freeze) + 1);
        int scrolled = scrollRegion(region, dx, dy, fire);
        if (fire) {
            chartHost.update();
            refreshSplitBar();
        }

        if (scrolled != 0) {
            if (isCellEditing()) {
                ControlObject editor = MainApp.getInstance().getMainControl().getSsMainControl().getActiveEditor();
                if (editor instanceof SheetCellEditor) {
                    if (editor.getWordModel() != null) {
                        post(new Runnable() {
                            public void run() {
                                refreshView();
                            }
                        });
                    }
                }
            }
        }
        return scrolled != 0 ? true : false;
    }

    protected boolean computeScrollBounds(int region, int mw, int mh, com.android.a.a.ac dst, com.android.a.a.ac src, com.android.a.a.j screen, com.android.a.a.ae bounds, int w, int h) {
        int tw = Math.abs(mw);
        int th = Math.abs(mh);
        int halfWidth = w / 2;
        int paneTop = 0;
        if (tw < halfWidth && th < h && mh <= 0) {
            int splitMode = sheetModel.getFreezeFlags();
            if (mw == 0 && mh != 0 && th < h) {
                int left = getViewX() - mSelectionBounds.a;
                int viewY;
                if (region == 2 || region == 3) {
                    int splitWidth = (splitMode & 3) == 0 ? 0 : SplitMetrics.lineWidth;
                    viewY = getSplitY() + splitWidth;
                    if (viewY <= 0) {
                        viewY = getViewY();
                    }
                } else {
                    viewY = getViewY();
                }
                int top = viewY - mSelectionBounds.b;
                if (left < 0) {
                    left = 0;
                }
                if (top < 0) {
                    top = 0;
                }
                int height;
                if (mh < 0) {
                    dst.y = top - mh;
                    src.y = top;
                    bounds.b = mh + h + top;
                    bounds.d = top + h - bounds.b;
                    height = h - th;
                } else {
                    dst.y = top + 0 + 5;
                    src.y = mh + top + 0 + 5;
                    bounds.b = top;
                    bounds.d = th + 0 + 5;
                    height = h - th - 0 - 5;
                }
                screen.b = height;
                int originX = mSelectionBounds.a;
                src.x = originX;
                dst.x = originX;
                bounds.a = originX;
                bounds.c = screen.a = w + left;
                return true;
            }
            if (mh == 0 && mw != 0 && tw < w) {
                int left;
                if (region == 1 || region == 3) {
                    int splitWidth = (splitMode & 3) == 0 ? 0 : SplitMetrics.lineWidth;
                    left = getSplitX() + splitWidth;
                    if (left <= 0) {
                        left = getViewX();
                    }
                } else {
                    left = getViewX();
                }
                int viewY = getViewY();
                if (left <= mSelectionBounds.a) {
                    left = mSelectionBounds.a;
                }
                if (viewY > mSelectionBounds.b) {
                    paneTop = viewY;
                }
                int width;
                if (mw < 0) {
                    dst.x = left - mw;
                    src.x = left;
                    bounds.a = mw + w + left;
                    bounds.c = left + w - bounds.a;
                    width = w - tw;
                } else {
                    dst.x = left + 7;
                    src.x = dst.x + mw;
                    bounds.a = left;
                    tw += 7;
                    bounds.c = tw;
                    width = w - bounds.c;
                }
                screen.a = width;
                int originY = mSelectionBounds.b;
                src.y = originY;
                dst.y = originY;
                bounds.b = originY;
                bounds.d = screen.b = h + paneTop;
                return true;
            }
        }
        return false;
    }

    public boolean editCell(int row, int col, boolean select, boolean hideCarent) {

        return beginCellEdit(row, col, select, hideCarent, true);
    }

    public boolean beginCellEdit(int row, int col, boolean select, boolean hideCarent, boolean needKeyBoard) {
        if (MainApp.getInstance().isReadOnlyView() || MainApp.getInstance().isSignView()) {
            return false;
        }

        if (row < 0 || row >= 1048576
                || col < 0 || col >= 16384) {
            return false;
        }

        if (activeSheet.isLocked()) {
            return false;
        }

        CellRange range = MergeUtil.getMergedRange(editingSheet = activeSheet, row, col);
        if (range != null) {//获取当前编辑合并单元格
            row = range.getStartRow();
            col = range.getStartColumn();
        }

        Object v1 = getCellValue(row, col);//编辑的单元格原始值
        ControlObject editor = createEditor(v1);//创建编辑对象
        if (isCellLocked(row, col)) {//判断当前单元格是否可编辑
            if (editor != null) {
                selectCell(-1, row, col);
            }
            return false;
        }

        mEditing = true;
        boolean carent = selectCell(-1, row, col);

        com.android.a.a.ae rect = null;
        if (range != null) {//合并单元格bounds
            rect = getCellView(range.getStartRow(), range.getStartColumn());
            rect.d = getRowsHeight(range.getStartRow(), range.getEndRow());
            rect.c = getColumnsWidth(range.getStartColumn(), range.getEndColumn());
        } else {//单个单元格bounds
            rect = getCellView(row, col);
        }

        if (isRightToLeft()) {//右到左
            rect.a = getWidth() - rect.a - rect.c + 1;
        }

        //进入单元格编辑状态

        DocumentSaver saver = workbook.getMainSave();
        boolean lock = saver.isAutoSave();
        saver.setAutoSave(false);


        try {
            View v = createRegionView(editor, v1, row, col, rect, true);//获取编辑的view

            CellModel cell = activeSheet.getCell(row, col);
            editingCell = cell;
            if (cell != null) {
                editingCell = (Cell) cell.clone(activeSheet.getBookModel(), -1, activeSheet.getBookModel(), -1, 0, false);
            }

            if (v == null) {
                clearEditor();
                return false;
            }

            if(v.getVisibility() == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }



            boolean isSheetCellEditor = editor instanceof SheetCellEditor;
            if (isSheetCellEditor) {
                if (mCellWord != null && mCellWord != v) {
                    mCellWord.dispose();
                }

                mCellWord = (STWord) v;
            }

            MainApp.getInstance().getMainControl().getSsMainControl().setSheetId(activeSheet.getSheetId());

            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
            addView(v);
            //停止编辑之前的编辑
            MainApp.getInstance().getMainControl().getSsMainControl().stopPreviousEdit(activeSheetIndex);

            MainApp.getInstance().getMainControl().getSsMainControl().setEditText("");
            MainApp.getInstance().getMainControl().getSsMainControl().setActiveEditor(editor);
            editor.removeListener(this);
            editor.addListener(this);

            activeRow = row;//activate cell of editing
            activeColumn = col;
            MainApp.getInstance().getMainControl().getSsMainControl().setEditing(true);
            AutoShapeDefaults.addMask((byte) 0);
            if (editor != null) {
                if (isSheetCellEditor) {
                    startEditHelper(((SheetCellEditor) editor).getWordModel());

                    ((SheetCellEditor) editor).prepareEdit();

                    ((SheetCellEditor) editor).getEditBox().beginEdit(
                            this,
                            rect.a,
                            rect.b,
                            rect.c,
                            rect.d - 1,
                            0.0,
                            getZoom());

                    v.setVisibility(View.VISIBLE);
                    MainApp.getInstance().updateUndo(document);
                    layoutEditor(hideCarent);
                    repaintSheet();//刷新视图

                    ((STWord) v).addViewChangeListener(this);
                    if (select) {
                        MainApp.getInstance().getMainControl().getSsMainControl().setEditMode(1);
                        v.requestFocus();
                    } else {
                        MainApp.getInstance().getMainControl().getSsMainControl().setEditMode(0);
                        ((STWord) v).getCaret().setVisible(true);
                    }

                    v.scrollTo(0, 0);

                }

                MainApp.getInstance().getMainControl().getSsMainControl().setActiveSheet(activeSheet, true);//当前sheet更新

            }

            // 隐藏的行列上宽度为0时不显示编辑框
            lockCheck:
            {
                if (range != null) {
                    if (!activeSheet.isRowHidden(range.getEndRow()) || !activeSheet.isRowHidden(range.getStartRow())) {

                        if (!activeSheet.isColumnHidden(range.getEndColumn()) || !activeSheet.isColumnHidden(range.getStartColumn())) {
                            break lockCheck;
                        }
                    }

                    if (isSheetCellEditor && rect.c == 0) {
                        ((STWord) v).getCaret().setVisible(false);
                        v.setVisibility(View.INVISIBLE);
                    }

                } else {

                    if (activeSheet.isRowHidden(row) || activeSheet.isColumnHidden(col)) {

                        if (isSheetCellEditor && rect.c == 0) {
                            ((STWord) v).getCaret().setVisible(false);
                            v.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            if (isSheetCellEditor) {
                attachFormulaBar((FormulaBar) MainApp.getInstance().getMainControl().getFormulaBar());
            }
            AutoShapeDefaults.commit();
            AutoShapeDefaults.setActive(false);
            if (v instanceof STWord) {
                if (carent) {
                    ((STWord) v).getCaret().setVisible(true);
                }
                if (!enterKeyEvent) {//控制是否立刻弹出输入法
                    if (needKeyBoard) {
                        ((STWord) v).showSoftInput();
                    }
                }

                if ((MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) && isTableEditing()) {
                    YozoApplication.getInstance().performActionFromApplication(439, new Object[]{2, -1, null});
                } else {
                    YozoApplication.getInstance().performActionFromApplication(439, new Object[]{12, -1, null});
                }
            }
        } finally {
            saver.setAutoSave(lock);
        }

        return true;
    }

    public boolean fillEdgeRect(int which, RectF dst) {
        switch (which) {
            case 0:
                if (dst != null) {
                    dst.set(frozenTopLeftRect);
                }

                return hasFrozenLeft;
            case 1:
                if (dst != null) {
                    dst.set(frozenLeftRect);
                }

                return hasFrozenTop;
            case 2:
                if (dst != null) {
                    dst.set(bottomLeftBounds);
                }

                return hasBottomPane;
            case 3:
                if (dst != null) {
                    dst.set(bottomEdgeRect);
                }

                return bottomEdgeVisible;
        }

        return false;
    }


    public boolean drawRegionToBitmap(Bitmap desBitmap, Rect bitmapLocation) {
        try {
            int startRow = getRowAt(bitmapLocation.top);
            int startCol = getColumnAt(bitmapLocation.left);
            int endRow = getRowAt(bitmapLocation.bottom);
            int endCol = getColumnAt(bitmapLocation.right);
            if (startRow >= 0 && startCol >= 0 && endRow >= 0 && endCol >= 0
                    && bitmapLocation.right > bitmapLocation.left
                    && bitmapLocation.bottom > bitmapLocation.top
                    && (desBitmap != null && !desBitmap.isRecycled())
                    && desBitmap.getWidth() == bitmapLocation.width()
                    && desBitmap.getHeight() == bitmapLocation
                    .height()) {
                // 获取需要渲染区域
                final RangeObject validRange = new RangeObject(
                        getActiveSheet().getSheetId(),
                        startRow, startCol, endRow, endCol);
                validRange.setSelected(false);
                validRange.setBookName(getModel().getBookName());
                validRange.setVisible(true);
                validRange.setPrintMode(true);

                Canvas canvas = new Canvas(desBitmap);
                FontGraphics gg = FontGraphics
                        .createGraphics(getContext(), canvas, new Paint());
                if (gg != null) {
                    // 定义分享渲染出来的区域
                    int startCell = bitmapLocation.left - (startCol > 0 ? getColumnsWidth(0, startCol - 1) : 0);
                    int startRow1 = bitmapLocation.top - (startRow > 0 ? getRowsHeight(0, startRow - 1) : 0);
                    int endCell = bitmapLocation.width() + startCell;
                    int endRow1 = bitmapLocation.height() + startRow1;
                    gg.saveCanvas();
                    gg.translate(-startCell, -startRow1);
                    // 设置渲染区域
                    gg.clipRect(startCell, startRow1, endCell, endRow1);
                    // 填充背景色

                    gg.setColor(emo.ebeans.ThemeColors.highlightText);
                    gg.fillRect(0, 0, endCell, endRow1);
                    // 渲染内容
                    PreviewRenderer.drawCellRange(getModel(),
                            gg, 0, 0, endCell, endRow1,
                            validRange, true, getZoom(), getZoom(), 0);

                    gg.restoreCanvas();
                    gg.saveCanvas();

                    gg.translate(-bitmapLocation.left,
                            -bitmapLocation.top);
                    gg.clipRect(bitmapLocation.left,
                            bitmapLocation.top, bitmapLocation.right,
                            bitmapLocation.bottom);
                    activeMediator = MainApp.getInstance().getActiveMediator();
                    viewController = activeMediator.getView();
                    ((SheetDrawView) viewController).setDrawObject(false);

                    ((BaseDrawView) viewController).draw(canvas);
                    if (getActiveSheet().isLocked()) {
                        draw(canvas);
                    }
                    gg.restoreCanvas();
                    gg.dispose();
                }
                return ((SheetDrawView) viewController).isDrawComplete();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
