/*
 * Draws a filter button in the bottom-right corner of an anchor cell and opens a filter chooser
 * when it is tapped. On phones the chooser is a bottom-anchored Dialog with a multi-choice list;
 * on other devices it is a FilterPadProDialog placed next to the cell. layoutPopup sizes and
 * places the button into FilterButtonHandler, and draw repaints it. A touch passes from
 * handleTouchFull to the handler's handleTouchFull and onButtonClick, which calls showFilterFull.
 * The handler's busy flag makes taps alternate between opening and closing, and each dismiss
 * listener clears it. onClick turns the chosen action into an onViewUpdate call on
 * filterCondition, while applyCellValue writes a value into the active cell as one undoable edit.
 */
package emo.ss.explain;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.syrotro.office.base.R;
import com.syrotro.ui.dialog.filter.CustomizeFilterDialog;
import com.syrotro.ui.dialog.filter.padpro.FilterPadProDialog;

import emo.book.model.Sheet;
import emo.book.model.SheetController;
import emo.book.model.SheetViewport;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.table.action.WordActionHandler;
import emo.doc.model.AttributeSet2;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.link.ChainValue;
import app.doors.CellRange;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ebeans.ThemeColors;
import emo.image.ZoomRatio;
import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.embed.SheetView;
import emo.ss.filter2.FilterDoor;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.layout.ObjectOperation;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.link.LinkUtils;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.event.ViewListener;
import emo.ss.model.format.SheetEditor;
import emo.ss.model.named.RangeBase;
import emo.ss.model.named.PageBreakAttr;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.cellref.ReferenceHelper;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import app.wp.control.EWord;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 自动筛选的弹出框类
 */
public class FilterPopup implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so each of these g instances is shared by every FilterPopup rather than held per
     * popup.
     */
    public static g colorSurface = new g(-5854029);
    public static g colorHighlight = new g(-65537);
    public static g colorMuted = new g(-1051913);

    /**
     * When true, drawButton paints the complete mark instead of the filter mark, and pressing
     * complete with nothing checked applies code 9 with every item.
     */
    protected boolean selectAllOnEmpty;
    protected ViewListener filterCondition;
    /**
     * Values listed in the chooser; showFilterFull replaces them on each showing when there is no
     * host region.
     */
    protected Vector items;
    /**
     * setItems stores the full vector size here, while showFilterFull stores size / 3.
     */
    protected int itemCount;
    protected String[] values;
    /**
     * True only after setZoomAndHost received a non-null host. It caps the button width by the
     * column width, skips recomputing items, and forces the left shift in computeTopOffset.
     */
    protected boolean hasRegion;

    private static final int itemPadding = ThemeColors.roundScale(14);
    private boolean dirty;
    private PageBreakAttr criteria;
    /**
     * Its endColumn clamps merged ranges in getAnchorWidth and showFilterFull. setZoomAndHost may
     * replace it with null.
     */
    CellGrid host;
    int anchorRow;
    int anchorCol;
    /**
     * Holds the button position, size and busy flag, and is rewritten by every layoutPopup call.
     */
    FilterButtonHandler buttonHandler;
    private SheetView sheetView;

    private float zoomScale;
    private int scrollOffset;
    FilterDoor listener;
    private g[] colors;
    private int selectedIndex;
    /**
     * Written by getAnchorWidth, and only for unmerged anchors, then read by computeTopOffset, so
     * getAnchorWidth has to run first, as layoutPopup does.
     */
    private int lastColumn;
    private int activeColumn = -1;
    /**
     * The value 10 makes the list adapter restore checkedPositions on its first bind.
     */
    private int filterType = -1;
    /**
     * List indices pre-checked once when filterType is 10.
     */
    private int[] checkedPositions;
    private int[] filterIndices;

    private Dialog dialog;

    private ListView listView;

    private FilterListAdapter adapter;
    private TextView textSelectAll;
    private TextView textCancel;
    private TextView textComplete;
    private LinearLayout layoutAsc;
    private LinearLayout layoutDesc;
    private LinearLayout layoutClean;
    private LinearLayout layoutCustomize;
    boolean enabled = true;
    /**
     * Reset to true on every phone showing so checkedPositions are restored exactly once per
     * adapter.
     */
    private boolean firstLoad = true;

    /**
     * sheetView and buttonHandler are assigned before layoutPopup because that method reads the
     * view and writes the button bounds into the handler.
     */
    public FilterPopup(CellGrid container, SheetView book, int row, int col) {
        this.host = container;
        this.anchorRow = row;
        this.anchorCol = col;
        this.buttonHandler = new FilterButtonHandler(book.getSsMainControl(), this);

        this.sheetView = book;
        int ids = book.getActiveSheetViewID();
        layoutPopup(ids);
    }

    /**
     * 获得多列的宽度
     */
    private int getColumnsWidth(int row, CellRange range) {
        // Sums the widths of columns c0 through c1 inclusive; for example columns 2 to 4 with
        // widths 60, 80 and 70 give 210. With no range only the anchor column width is returned.
        int columnsWidth = 0;
        if (range != null) {
            int startColumn = range.c0();
            for (int i = startColumn; i <= range.c1(); i++) {
                columnsWidth = columnsWidth + sheetView.getColumnWidth(i);
            }
        } else {
            columnsWidth = sheetView.getColumnWidth(anchorCol);
        }

        return columnsWidth;
    }


    /**
     * Every action row and text routes to this.onClick. Multiple-choice mode makes the ListView
     * itself keep the checked state that the adapter and the complete action read.
     */
    private void bindViews(View inflateView) {
        layoutAsc = (LinearLayout) inflateView.findViewById(R.id.ll_ss_filter_asc);
        layoutDesc = (LinearLayout) inflateView.findViewById(R.id.ll_ss_filter_desc);
        layoutCustomize = (LinearLayout) inflateView.findViewById(R.id.ll_ss_filter_customize);
        layoutClean = (LinearLayout) inflateView.findViewById(R.id.ll_ss_filter_clean);

        textSelectAll = (TextView) inflateView.findViewById(R.id.tv_ss_filter_select_all);
        listView = (ListView) inflateView.findViewById(R.id.lv_ss_filter_data);

        textCancel = (TextView) inflateView.findViewById(R.id.tv_ss_filter_cancel);
        textComplete = (TextView) inflateView.findViewById(R.id.tv_ss_filter_complete);

        layoutAsc.setOnClickListener(this);
        layoutDesc.setOnClickListener(this);
        layoutClean.setOnClickListener(this);
        layoutCustomize.setOnClickListener(this);
        textSelectAll.setOnClickListener(this);

        textCancel.setOnClickListener(this);
        textComplete.setOnClickListener(this);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
    }

    /**
     * The button side starts at 16 times the zoom, with the zoom capped at ZoomRatio.ratio, and is
     * then capped by the row height and, inside a region, by the anchor width. For example zoom
     * 1.5 with ratio 2 gives 24, and a 20 px row lowers it to 20.
     */
    private void layoutPopup(int ids) {
        // getAnchorWidth also updates lastColumn, which computeTopOffset reads below.
        int columnWidth = getAnchorWidth();
        int actualRowHeight = getRowHeight();

        zoomScale = sheetView.getZoom();

        float cw = 16;
        zoomScale = Math.min(zoomScale, ZoomRatio.ratio);
        int buttonSize = (int) (cw * zoomScale);
        buttonSize = Math.min(buttonSize, actualRowHeight);

        if (hasRegion) buttonSize = Math.min(buttonSize, columnWidth);

        // Stored before both offset calls because each of them subtracts buttonHandler.buttonSize.
        buttonHandler.buttonSize = buttonSize;//显示出来的按钮大小

        int x = computeTopOffset(ids, columnWidth);//X轴的值
        int y = computeRowOffset(ids);//Y轴的值

        buttonHandler.setButtonBounds(x, y, buttonSize);
    }

    private void ensureDialog() {
        // Built lazily and only once on phones; on other devices dialog stays null, and only the
        // pad dialog is used.
        if (dialog == null && SystemConfig.PHONE) {
            Context context = MainTool.getContext();
            dialog = new Dialog(context, R.style.yozo_ui_dialog_style);
            // Dismissing by any route clears the handler's busy flag, so the next tap opens the
            // chooser again.
            dialog.setOnDismissListener(new DismissListener());

            View inflateView = View.inflate(context, R.layout.yozo_office_ss_auto_filter, null);
            bindViews(inflateView);
            dialog.setContentView(inflateView);
        }
    }

    private void showPhoneDialog() {

        // Requires ensureDialog to have run. The window is docked to the bottom at full width and
        // 294 dp high with no decor padding.
        Window window = dialog.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;

        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = Utils.dip2px(MainTool.getContext(), 294);
        window.setAttributes(layoutParams);// 将属性设置给窗口
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        dialog.show();

    }

    protected void setZoomAndHost(float zo, CellGrid host) {
        // Zoom below 1 is raised to 1 unless the app type is 1; for example 0.75 becomes 1.
        if (zo < 1 && MainApp.getInstance().getAppType() != 1) {
            zo = 1;
        }

        zoomScale = zo;
        // A null host means the popup is not in a region, which changes how items are gathered and
        // how the button is placed.
        hasRegion = (host != null);
        this.host = host;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Moving the anchor immediately recomputes the button bounds in the active sheet view.
     */
    public void setAnchor(int tRow, int tCol) {
        this.anchorRow = tRow;
        this.anchorCol = tCol;
        int ids = sheetView.getActiveSheetViewID();
        this.layoutPopup(ids);
    }

    public void draw(p graphics, SheetView sw, int ids) {
        // Layout is redone on every draw so the button follows the current zoom, sizes and scroll
        // of the given view before its rectangle is tested against the clip.
        if (!enabled) return;
        sheetView = sw;
        layoutPopup(ids);
        ae rect = getDrawRect();
        if (graphics.getClipBounds().e(rect)) {
            buttonHandler.drawButton(graphics);
        }
    }

    public void setListener(FilterDoor l) {
        listener = l;
    }

    void setFilterCondition(ViewListener fc) {
        filterCondition = fc;
    }

    public void setCriteria(PageBreakAttr c) {
        criteria = c;
    }

    /**
     * 把选中的值写入当前活动单元格
     */
    protected void applyCellValue(Object value, Object oldRow, Object oldCol) {
        // Guards run in order: the range edit check, a pivot at the cell, a locked cell, then
        // anchored objects. Each guard stops with or without a message before any edit is made.
        Workbook book = sheetView.getModel();
        emo.book.model.SheetView sheet = book.getSheet();
        int row = sheet.getActiveRow(), col = sheet.getActiveColumn();
        if (!RangeEditChecker.checkSheetRange(book.getBookName(), sheet, row, col, row, col)) {
            return;
        }
        Object range = PivotCellUtils.findPivotAt(sheet, row, col);
        if (range != null) {
            MessageDialog.showOnUiThread("w10941");
            return;
        }
        if (sheet.isCellLocked(row, col)) {
            MessageDialog.showOnUiThread("w11392");
            return;
        }

        if (sheet.hasObjects()) {
            TextStyle style = sheet.getCellStyle(row, col);
            if (style != null && style.objectAnchor) {
                Vector v = ObjectOperation.findObjectsAt(sheet, row, col, true);
                if (v == null) {
                    MessageDialog.showOnUiThread("w11392");
                    return;
                } else if (((Integer) v.get(0)).intValue() == -1) {
                    return;
                }
            }
        }
        // The style is cloned so that changes to ts stay local until setCellStyle records them as
        // an edit.
        TextStyle ts = sheet.getCellStyle(row, col, 0x100000);
        if (ts != null) ts = (TextStyle) ts.clone();
        CompoundEdit multi = new CompoundEdit();
        Edit c;
        // With both old coordinates given, the value is copied from that cell and value is
        // ignored. Otherwise value itself is written.
        if (oldRow != null && oldCol != null) {
            int r;
            int co;
            try {
                r = (int) (Integer) oldRow;
                co = (int) (Integer) oldCol;
            } catch (NumberFormatException ex) {
                return;
            }
            Sheet thisView = sheet;
            Sheet lastSheet = DataValidator.lastSheet;
            // The source cell is read from DataValidator.lastSheet when it is set, otherwise from
            // the active sheet.
            if (lastSheet != null) thisView = lastSheet;
            Object ov = thisView.getCellValue(r, co);
            // Chain and wrapper values are unwrapped, then ComposeElement content is cloned
            // against the target sheet and anything else is deep-cloned, so the two cells do not
            // share one object.
            if (ov instanceof ChainValue) {
                ov = ((ChainValue) ov).resolve();
            }
            if (ov instanceof ValueWrapper) {
                ov = ((ValueWrapper) ov).getValue();
            }
            if (ov instanceof ComposeElement) {
                ov = ((ComposeElement) ov).clone(thisView, -1, sheet, -1, 0);
            } else {
                ov = CellTextUtil.deepClone(ov);
            }
            if (ov instanceof PictureObject) {
                int blockCount = AppSettings.getMaxUndoSteps();
                // cross is true only when the maximum number of undo steps is 1.
                boolean cross = blockCount == 1;
                SheetEditor.setDefaultPictureFormat(sheet, row, col, cross);
            }

            // SheetViewport values are not copied; the cell is cleared instead.
            if (ov instanceof SheetViewport) {
                ov = null;
            }
            c = sheet.setCellValues(row, col, 1, 1, ov);
            multi.addEdit(c);
        } else {
            if (value instanceof String) {
                // Strings are evaluated as cell input first. If the cell editor is open, the
                // editor text is replaced too so the editor and the cell show the same value.
                value = ReferenceHelper.evaluateFormula(sheet, row, col, (String) value);
                if (sheetView.isEditing()) {
                    SheetCellEditor editor = (SheetCellEditor) sheetView.getCellEditor();
                    STWord word = editor.getWord();
                    if (word != null) {
                        long start = editor.getEditStartOffset();
                        // end is inclusive; for example start 0 with text "abc" gives end 2.
                        long end = start + word.getText().length() - 1;
                        AttributeSet2 set = word.getInputAttributes();
                        word.initActiveCompoundEdit();
                        word.replaceSelection(value.toString(), start, end, set);
                        word.startViewEvent();
                        // The caret is placed right after the inserted text, and the change is
                        // recorded as a typing undo step in the editor.
                        word.getCaret().setDot(start + value.toString().length());
                        word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                    }
                }
            } else if (value instanceof Double || value instanceof Long || value instanceof ValueWrapper) {
                // Numbers and wrapped values get a frame of type 0 with text "General", creating a
                // style when the cell had none.
                if (ts == null) ts = new TextStyle();
                ts.hasFrame = true;
                ts.frameType = 0;
                ts.frameText = "General";
            } else {
                // Any other type clears the cell.
                value = null;
            }

            // The value edit and the optional style edit go into the same CompoundEdit, so one
            // undo reverts both.
            c = sheet.setCellValues(row, col, 1, 1, value);
            multi.addEdit(c);
            if (ts != null) {
                c = sheet.setCellStyle(row, col, row, col, ts, 4);
                multi.addEdit(c);
            }
        }

        //输入结束后处理！
        multi.end();

        //添加到Undo列表。
        EditUndoHelper.recordEdit(multi, book, "选择序列");

        // Only the single written cell is recalculated, and links are pasted for that one cell
        // before the formula bar is refreshed.
        FormulaRecalc.recalcSheetRange(book, sheet, row, col, row, col);

        LinkUtils.pasteLinksInRect(row, col, 1, 1, sheet);
        FormulaBar formulaBar = (FormulaBar) MainApp.getInstance().getMainControl().formulaBar;
        formulaBar.setFormulaBar(row, col, "");
    }

    public void setItems(Vector vector) {
        this.items = vector;
        itemCount = vector.size();
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void showFilter(boolean show, boolean all) {
        // Passes zero offsets, which only matter when the all flag is false and the freeze region
        // is looked up by position.
        showFilterAt(show, all, 0, 0);
    }

    void showFilterAt(boolean show, boolean al, int ofs, int t) {
        showFilterFull(show, al, ofs, t, null, null);
    }

    /**
     * ofs 获取点击锚定单元格筛选的X布局偏移位置
     * t 获取点击锚定单元格筛选的Y布局偏移位置
     */
    void showFilterFull(boolean show, boolean al, int ofs, int t, FilterDoor listener, Vector vector) {
        // show false only returns focus to the sheet view.
        if (show) {
            SheetView sw = sheetView;
            // Uses the active region view, or else the freeze region that contains the point (ofs,
            // t).
            int ids = (al ? sw.getActiveRegionViewID() : SheetLayoutUtil.getFreezeRegion(sw, false, ofs, t));

            if (!hasRegion) { // not in a region
                // compute values
                emo.book.model.SheetView sheet = getSheetView().getActiveSheet();
                int arow = sheet.getActiveRow(), acol = sheet.getActiveColumn();

                // The final value of items is vector: the caller's vector when a listener is
                // given, otherwise list values freshly collected from the validation rule of the
                // active cell.
                if (listener != null || vector != null) {
                    this.items = vector;
                } else {
                    items = DataValidator.collectListValues(sheet, arow, acol, RangeBase.getRule(sheet, arow, acol, false));
                }
                if (listener == null) {
                    vector = DataValidator.collectListValues(sheet, arow, acol, RangeBase.getRule(sheet, arow, acol, false));
                }

                this.items = vector;


                if (items == null) {
                    items = new Vector();
                }

                // An empty list is padded with one triple ("", null, null), so itemCount becomes
                // 1; a list of 6 entries gives itemCount 2.
                if (items.size() == 0) {
                    items.addElement("");
                    items.addElement(null);
                    items.addElement(null);
                }
                itemCount = items.size() / 3;
            }

            int acol = anchorCol;

            CellRange range = sheetView.getMergedRange(anchorRow, acol);

            // For a merged anchor the right edge is taken from the merge end column, clamped to
            // host.endColumn. For example a merge over columns 3 to 6 with endColumn 5 uses column
            // 5.
            if (range != null) {
                int endCol = range.getEndColumn();
                if (endCol > host.endColumn) {
                    endCol = host.endColumn;
                }
                acol = endCol;
            }

            int dx = sheetView.getColumnX(ids, acol, true);
            // Left to right, dw is the column's right edge; right to left, it is the distance from
            // the view's right edge to the column x.
            int dw = sheetView.isRightToLeft() ? sheetView.getWidth() - dx : sheetView.getColumnWidth(acol) + dx;

            //选中多个工作表时不显示筛选
            Sheet[] sheets = getSheetView().getModel().getSelectSheets();
            // With more than one sheet selected, nothing is shown.
            if (sheets != null && sheets.length > 1) return;

            int dy = sheetView.getRowY(ids, anchorRow, true);
            int dh = sheetView.getRowHeight(anchorRow);
            // dy becomes the bottom edge of the anchor row, where the chooser opens below the
            // cell.
            dy = dy + dh;
            int buttonSize = buttonHandler.buttonSize;

            Context context = MainTool.getContext();

            if (getColumnsWidth(anchorRow, range) < 100 * ZoomRatio.ratio) {
                float ratio = ZoomRatio.ratio;
            }
            Rect globleRect = sheetView.getGlobleRect();

            if (SystemConfig.PHONE) {

                //设置弹窗
                ensureDialog();
                // A fresh adapter is set on every showing, and cleared choices are then restored
                // from checkedPositions on the first bind.
                firstLoad = true;
                listView.clearChoices();
                adapter = new FilterListAdapter(MainTool.getContext(), items);
                listView.setAdapter(adapter);

                dialog.setCanceledOnTouchOutside(true);
                MainApp.getInstance().hideSoftInput();
                // While the soft keyboard is reported as showing, the dialog opens after 250 ms,
                // otherwise it is posted with no delay.
                MainApp.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPhoneDialog();
                    }
                }, MainApp.getInstance().isShowSoftInput() ? 250 : 0);
            } else {

                FilterPadProDialog padProDialog = new FilterPadProDialog(context, this);

                // Initially the dialog's left edge sits under the button: the right edge minus the
                // scroll offset minus the button size.
                int dialogX = dw - sheetView.getOffsetX() - buttonSize;
                int dialogY = dy - sheetView.getOffsetY() + globleRect.top;

                // These sizes are replaced by the visible display frame when it can be read. If
                // reading it throws, they stay and mTop and mBottom remain -1.
                int screenHeight = AndroidScreenUtil.getScreenHeightWidth(context)[0];
                int screenWidth = AndroidScreenUtil.getScreenHeightWidth(context)[1];


                int statusHeight = AndroidScreenUtil.getStatusBarHeight(context);
                int mTop = -1;
                int mBottom = -1;

                // 对话框是否向下显示
                boolean isFirstRow = true;
                // 对话框是否向右显示
                boolean isFirstColumn = true;

                try {
                    Rect r = new Rect();
                    Window window = MainApp.getInstance().getActivity().getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(r);
                    screenHeight = r.height();
                    screenWidth = r.width();
                    mBottom = r.bottom;
                    mTop = r.top;

                } catch (Exception e) {
                    e.printStackTrace();
                }


                int dialogWidth = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_filter_dialog_width);
                int dialogHeight = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_filter_dialog_height);

                int padding = Utils.dip2px(context, 4);

                if (mBottom < 0) mBottom = screenHeight;

                // When the visible frame starts below the status bar, room is checked against
                // screenHeight and mTop is added afterwards; otherwise room is checked against
                // mBottom.
                if (mTop > statusHeight) {

                    // If the space below is under dialogHeight + padding, the dialog flips above
                    // the row when there is room, else it is pinned to the bottom. For example
                    // screen height 1000, dialog 400, padding 8 and dialogY 700 leave 300 < 408,
                    // so it flips.
                    if (screenHeight - dialogY < dialogHeight + padding) {
                        //向上弹出
                        if (dy - sheetView.getOffsetY() > dialogHeight) {
                            dialogY = dy - sheetView.getOffsetY() + globleRect.top - dialogHeight - buttonSize - 2;
                            isFirstRow = false;
                        } else {
                            //在下边被填充
                            dialogY = screenHeight - dialogHeight - 2;
                        }
                    }

                    dialogY+=mTop;
                } else {
                    if (mBottom - dialogY < dialogHeight + padding) {
                        if (dy - sheetView.getOffsetY() > dialogHeight) {
                            dialogY = dy - sheetView.getOffsetY() + globleRect.top - dialogHeight - buttonSize - 2;
                            isFirstRow = false;
                        } else {
                            //在下边被填充
                            dialogY = mBottom - dialogHeight - 2;
                        }
                    }


                }


                // The same test is made horizontally. For example width 1200, dialog 500, padding
                // 8 and dialogX 900 leave 300 < 508; with dw minus offset 1000 the dialog moves to
                // 1000 - 500 - 8 = 492 and opens to the left.
                if (screenWidth - dialogX < dialogWidth + padding) {
                    //向左弹出
                    if (dw - sheetView.getOffsetX() > dialogWidth + padding) {
                        dialogX = dw - sheetView.getOffsetX() - dialogWidth - padding;
                        isFirstColumn = false;
                    } else {
                        //在右边被填充
                        dialogX = screenWidth - dialogWidth - padding;
                    }
                }

                // The two flags tell the pad dialog whether it opened downward and rightward.
                padProDialog.showDialog(dialogX, dialogY, isFirstRow, isFirstColumn);

                // Clears busy on dismissal, as DismissListener does for the phone dialog.
                padProDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        buttonHandler.setBusy(false);
                    }
                });
            }
        } else {
            sheetView.requestFocus();
        }
    }

    public void setFilterIndices(int[] vector) {
        this.filterIndices = vector;
    }

    public void setColors(g[] colors) {
        this.colors = colors;
    }

    public void setValues(String[] vector) {
        this.values = vector;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean handleTouch(MotionEvent event, int ox, int oy) {
        // Same as handleTouchFull with no listener, which routes to the handler's plain
        // handleTouch.
        return handleTouchFull(event, ox, oy, null, null);
    }

    public boolean handleTouchFull(MotionEvent event, int ox, int oy, FilterDoor listener, Vector vector) {

        // A press while editing first ends editing. If editing continues, the touch is consumed
        // without opening anything.
        if (event.getAction() == MotionEvent.ACTION_DOWN && sheetView.isEditing()) {
            sheetView.stopEditing();
            if (sheetView.isEditing()) return true;
        }

        emo.book.model.SheetView sheet = sheetView.getActiveSheet();
        boolean floating = sheet.hasObjects();
        int selectionType = sheet.getEditFlags();

        // With floating objects on the sheet, the touch is consumed unopened either when in a
        // region and edit flag 0x800 is clear, or when out of a region and the active cell anchors
        // objects that findObjectsAt cannot resolve.
        if (floating) {
            if (hasRegion) {
                if ((selectionType & 0x800) == 0) {
                    return true;
                }
            } else {
                int row = sheet.getActiveRow(), col = sheet.getActiveColumn();
                TextStyle ts = sheet.getCellStyle(row, col);
                if (ts != null && ts.objectAnchor) {
                    Vector v = ObjectOperation.findObjectsAt(sheet, row, col, false);
                    if (v == null) {
                        return true;
                    }
                }
            }
        }

        if (listener != null) {
            return buttonHandler.handleTouchFull(event, ox, oy, listener, vector);
        } else {
            return buttonHandler.handleTouch(event, ox, oy);
        }
    }

    /**
     * Returns an x position, not a vertical one: the column x plus the width cx. Out of a region,
     * if any column after lastColumn up to index 16383 has a non-zero width, the plain edge is
     * returned. Otherwise, and always in a region, the edge is shifted left by the button size
     * plus 2 scaled pixels. For example x 100, width 80, button 16 and shift 2 give 162.
     */
    public int computeTopOffset(int wx, int cx) {
        int offset = this.sheetView.getColumnX(wx, this.anchorCol, false);
        int topOffset = cx + offset;
        if (!hasRegion) {
            // 右侧还有宽度不为0的列时，按钮不向左缩进
            int i = lastColumn + 1;
            while (i <= 16383) {
                if (this.sheetView.getColumnWidth(i) != 0.0F) return topOffset;
                ++i;
            }
        }
        return topOffset - buttonHandler.buttonSize - ThemeColors.roundScale(2);
    }

    public void setScrollOffset(int o) {
        scrollOffset = o;
    }

    void setSelectAllOnEmpty(boolean b) {
        selectAllOnEmpty = b;
    }

    public void setCheckedPositions(int[] vector) {
        this.checkedPositions = vector;
    }

    public int[] getFilterIndices() {
        return this.filterIndices;
    }

    public void setFilterType(int t) {
        filterType = t;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public boolean handleClick(int x, int y) {
        // Returns false when the region under the point starts below the anchor row. Otherwise it
        // lays out in that region and hit-tests the button.
        int ids = SheetLayoutUtil.getFreezeRegion(sheetView, false, x, y);
        int row = sheetView.getRegionStartRow(ids);
        if (row > anchorRow) return false;
        layoutPopup(ids);
        return buttonHandler.hitTest(x, y);
    }

    public g[] getColors() {
        return this.colors;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setActiveColumn(int v) {
        activeColumn = v;
    }

    public int getFilterType() {
        return this.filterType;
    }

    public int computeRowOffset(int sid) {
        // Bottom of the anchor row minus the button size minus 2 scaled pixels; for example row y
        // 200, height 20 and button 16 give 202.
        int y = sheetView.getRowY(sid, anchorRow, false) + getRowHeight();
        y -= buttonHandler.buttonSize;
        return y -= ThemeColors.roundScale(2);
    }

    public int getActiveColumn() {
        return activeColumn;
    }

    public Vector getItems() {
        return items;
    }

    public int[] getCheckedPositions() {
        return checkedPositions;
    }

    public ViewListener getFilterCondition() {
        return filterCondition;
    }

    public boolean isSelectAllOnEmpty() {
        return selectAllOnEmpty;
    }

    public SheetView getSheetView() {
        return sheetView;
    }

    public int getAnchorRow() {
        return anchorRow;
    }

    public int getAnchorCol() {
        return anchorCol;
    }

    public CellGrid getHost() {
        return host;
    }

    /**
     * For a merged anchor it sums the widths from anchorCol to the merge end, clamped to
     * host.endColumn; three 50 px columns give 150. Only the unmerged branch updates lastColumn.
     */
    public int getAnchorWidth() {

        Sheet sheet = sheetView.getActiveSheet();
        CellRange range = null;
        if (sheet != null && sheet.isMerged(anchorRow, anchorCol)) {
            range = sheetView.getMergedRange(anchorRow, anchorCol);
        }

        int columnsWidth = 0;

        if (range != null) {
            int endColumn = range.getEndColumn();
            if (endColumn > host.endColumn) {
                endColumn = host.endColumn;
            }

            for (int i = anchorCol; i <= endColumn; i++) {
                columnsWidth = columnsWidth + sheetView.getColumnWidth(i);
            }
        } else {
            lastColumn = anchorCol;
            columnsWidth = sheetView.getColumnWidth(anchorCol);
        }

        return columnsWidth;

    }

    public int getRowHeight() {
        return sheetView.getRowHeight(anchorRow);
    }

    /**
     * Returns the handler's own hitRect field, which draw tests against the clip.
     */
    public ae getDrawRect() {
        return buttonHandler.hitRect;
    }

    /**
     * 列表过滤器
     */
    class FilterListAdapter extends BaseAdapter {
        Context context;
        Vector data;

        public FilterListAdapter(Context context, Vector data) {
            this.context = context;
            this.data = data;
        }


        public Vector getData() {
            return data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows reuse the inflated view through its ViewHolder tag.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.yozo_office_ss_listview_item_filter, null);
                holder.text = view.findViewById(R.id.tv_ss_filter_data);
                holder.icon = view.findViewById(R.id.iv_ss_filter_select);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // 首次加载时恢复已选中的项
            if (filterType == 10 && checkedPositions != null && checkedPositions.length > 0) {

                if (firstLoad) {
                    for (int k = 0; k < checkedPositions.length; k++) {
                        listView.setItemChecked(checkedPositions[k], true);
                    }
                    firstLoad = false;
                }

            }

            // The checkmark and text colour follow the ListView check state. Any unchecked row
            // resets the header text to the select-all label.
            if (listView.isItemChecked(i)) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.text.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_filter_item_selected));
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.text.setTextColor(context.getResources().getColor(R.color.yozo_ui_ss_filter_item_default));
                textSelectAll.setText(context.getString(R.string.yozo_office_ss_filter_select_all));
            }

            // When every row is checked, the header switches to the cancel-all label, so the
            // select-all toggle knows which action is next.
            if (listView.getCheckedItemCount() == data.size()) {
                textSelectAll.setText(context.getString(R.string.yozo_office_ss_filter_select_all_cancel));
            }

            if (data.get(i) != null) {
                holder.text.setText(String.valueOf(data.get(i)));
            }
            return view;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_ss_filter_asc) {
            this.getFilterCondition().onViewUpdate(this.sheetView, this.anchorRow, this.anchorCol, 0, -1, null, false);
        } else if (i == R.id.ll_ss_filter_desc) {
            this.getFilterCondition().onViewUpdate(this.sheetView, this.anchorRow, this.anchorCol, 1, -1, null, false);
        } else if (i == R.id.ll_ss_filter_clean) {
            // Clears every check but keeps the dialog open.
            textSelectAll.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all));
            listView.clearChoices();
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
            return;
        } else if (i == R.id.ll_ss_filter_customize) {
            dialog.dismiss();
            Vector itemList = items;
            if (itemList == null) return;
            String[] values = new String[itemList.size()];
            // The items are copied into a String array, which CustomizeFilterDialog receives as
            // its value list.
            values = (String[]) itemList.toArray(values);
            new CustomizeFilterDialog(this.sheetView.getContext(), this.sheetView,this, values).show();
            return;
        } else if (i == R.id.tv_ss_filter_select_all) {
            if (adapter.getData().size() <= 0) return;
            String value = String.valueOf(textSelectAll.getText());
            // The current header text decides the action: the select-all label checks every row,
            // and the cancel label clears them all.
            if (value.equals(v.getContext().getString(R.string.yozo_office_ss_filter_select_all))) {
                for (int j = 0; j < adapter.getData().size(); j++) {
                    listView.setItemChecked(j, true);
                }
                textSelectAll.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all_cancel));

            } else if (value.equals(v.getContext().getString(R.string.yozo_office_ss_filter_select_all_cancel))) {
                textSelectAll.setText(v.getContext().getString(R.string.yozo_office_ss_filter_select_all));
                listView.clearChoices();
            }

            if (adapter == null) return;
            adapter.notifyDataSetChanged();
            return;
        } else if (i == R.id.tv_ss_filter_complete) {
            if (listView.getCheckedItemCount() > 0) {
                SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
                ArrayList arrayList = new ArrayList();
                // The sparse array may keep false entries for rows that were unchecked, so each
                // value is tested and the index is bounds-checked before it is read.
                for (int k = 0; k < checkedItemPositions.size(); k++) {
                    if (checkedItemPositions.get(checkedItemPositions.keyAt(k))) {
                        int keyAt = checkedItemPositions.keyAt(k);
                        if(keyAt >= 0 && keyAt < adapter.getData().size()){
                            arrayList.add(String.valueOf(adapter.getData().get(checkedItemPositions.keyAt(k))));
                        }

                     }
                }
                // 全部选中时为9，否则为10
                int filterCondition = 10;
                // Code 9 means every item is selected and 10 means a subset; for example 3 of 5
                // checked gives 10.
                if (arrayList.size() == items.size()) {
                    filterCondition = 9;
                }

                Context context = MainTool.getContext();
                // blank is true when the localized blank-entry label is among the selected
                // strings.
                boolean blank = arrayList.contains(context.getString(R.string.a0000_BLANK_STR));
                this.getFilterCondition().onViewUpdate(this.sheetView, this.anchorRow, this.anchorCol, filterCondition, -1, arrayList.toArray(), blank);

            } else if (selectAllOnEmpty) {
                Context context = MainTool.getContext();
                boolean blank = items.contains(context.getString(R.string.a0000_BLANK_STR));
                int filterCondition = 9;
                this.getFilterCondition().onViewUpdate(this.sheetView, this.anchorRow, this.anchorCol, filterCondition, -1, items.toArray(), blank);
            }

            // Choices are cleared after applying, before the shared dismiss below.
            listView.clearChoices();
        } else if (i == R.id.tv_ss_filter_cancel) {
            // 取消时只关闭对话框
        } else {
            return;
        }

        dialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // In multiple-choice mode the ListView has already toggled the row, so a refresh redraws
        // the icons and the select-all label.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the button square and a busy flag that is true while a chooser is open, so the next
     * press closes it instead of opening another.
     */
    public static class FilterButtonHandler {

        int cellLeft, cellTop, buttonSize;
        boolean busy;
        ae hitRect = new ae();
        int flagBit24 = 16777216;
        int flagBit27 = 134217728;
        int flagBit25 = 33554432;
        SheetController mainControl;
        FilterPopup popup;
        private boolean drawEnabled;

        public FilterButtonHandler(SheetController mainControl, FilterPopup i) {
            this(mainControl, i, true);
        }

        public FilterButtonHandler(SheetController mainControl, FilterPopup i,
                                   boolean b) {
            this.mainControl = mainControl;
            this.popup = i;
            drawEnabled = b;
        }

        /**
         * 绘制筛选完成标记
         */
        private void drawCompleteMark(q graphics, int x, int y, int width, int height) {
            // The drawable is loaded on each call and drawn on the canvas of the graphics, which
            // is cast to FontGraphics.
            Drawable drawable = MainTool.getContext().getResources()
                    .getDrawable(R.drawable.yozo_office_ss_icon_filter_complete_mark);
            drawable.setBounds(x, y, x + width, y + height);
            drawable.draw(((FontGraphics) graphics).getCanvas());
        }

        /**
         * 绘制筛选标记
         */
        private void drawFilterMark(q graphics, int x, int y, int width, int height) {
            Drawable drawable = MainTool.getContext().getResources()
                    .getDrawable(R.drawable.yozo_office_ss_icon_filter_mark);
            drawable.setBounds(x, y, x + width, y + height);
            drawable.draw(((FontGraphics) graphics).getCanvas());
        }

        /**
         * 设置绘制按钮的位置
         */
        public void setButtonBounds(int x, int y, int w) {
            // Stores a w by w square at (x, y) for drawing and hit testing.
            cellLeft = x;
            cellTop = y;
            buttonSize = w;
            hitRect.a(x, y, w, w);
        }

        protected void onButtonClick(int x, int y, FilterDoor listener, Vector v) {
            SheetView sw = popup.getSheetView();
            if (sw == null) return;
            // Set before the edit checks so the next press on the button takes the closing path.
            busy = true;
            sw.finishInput();
            if (sw.isEditing()) {
                View mainView = mainControl.getView();
                SheetView sheetView = (SheetView) mainView.getParent();
                // A non-EWord editor simply stops editing. An EWord editor has its pending value
                // validated first.
                if (!(mainView instanceof EWord)) {
                    sheetView.stopEditing();
                } else {

                    Object v1 = mainControl.getEditModel().getEditValue();
                    int result = DataValidator.validateActiveCell(sw, v1);
                    // A result of -1 selects all editor text, clears busy and opens nothing. A
                    // result of 1 stops cell editing and returns. Any other result stops editing
                    // and writes the value through applyCellValue.
                    if (result == -1) {
                        EWord mainControl1 = (EWord) mainView;
                        WordActionHandler actionManager = mainControl1.getActionManager();
                        if (actionManager != null) {
                            actionManager.editSelectAll(mainControl1);
                        }

                        busy = false;
                        return;
                    } else if (result == 1) {
                        sheetView.stopCellEditing();
                        return;
                    } else {
                        sheetView.stopEditing();
                        popup.applyCellValue(v1, null, null);
                    }

                }
            }
            sw.setGainFocus(false);
            // The filter condition is told which host and cell are opening before the chooser is
            // shown at the press point.
            if (popup.filterCondition != null) {
                popup.filterCondition.onItemChanged(popup.host, popup.anchorRow, popup.anchorCol);
            }
            popup.showFilterFull(true, false, x, y, listener, v);
        }

        void drawButton(p graphics) {
            // Buttons of size 1 or less are not drawn; otherwise the mark is painted one pixel
            // larger than buttonSize on each side.
            if (buttonSize > 1 && drawEnabled) {
                if (popup.selectAllOnEmpty) {
                    drawCompleteMark((q) graphics, cellLeft, cellTop, buttonSize + 1, buttonSize + 1);
                } else {
                    drawFilterMark((q) graphics, cellLeft, cellTop, buttonSize + 1, buttonSize + 1);
                }
            }
        }

        public void setBusy(boolean f) {
            // busy is cleared regardless of f; f only decides whether focus returns to the sheet
            // view (false requests it).
            busy = false;
            SheetView sw = popup.getSheetView();
            if (sw == null) return;
            if (!f) sw.requestFocus();
        }

        public boolean hitTest(int x, int y) {
            if (!popup.enabled) return false;
            // The point is converted to cell-space offsets first, and the edges count as hits. For
            // example cellLeft 162 with size 16 accepts x from 162 to 178.
            ac pos = SheetLayoutUtil.getViewCellOffset(popup.getSheetView(), x, y);
            return pos.x >= cellLeft && pos.x <= cellLeft + buttonSize && pos.y >= cellTop && pos.y <= cellTop + buttonSize;
        }

        public boolean handleTouch(MotionEvent event, int x, int y) {
            return handleTouchFull(event, x, y, null, null);
        }

        public boolean handleTouchFull(MotionEvent event, int x, int y, FilterDoor listener, Vector vector) {
            // Acts only on ACTION_DOWN and only when mainControl is not selected. While busy it
            // closes the chooser, otherwise it opens it. Every event is reported as handled.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!mainControl.isSelected()) {
                    if (busy) {
                        setBusy(false);
                        if (listener != null) {
                            popup.showFilterFull(false, false, 0, 0, listener, vector);
                        } else {
                            popup.showFilter(false, false);
                        }
                    } else {
                        onButtonClick(x, y, listener, vector);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Dismissing the phone dialog by any route clears busy and refocuses the sheet.
     */
    private class DismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            buttonHandler.setBusy(false);
        }
    }
}
