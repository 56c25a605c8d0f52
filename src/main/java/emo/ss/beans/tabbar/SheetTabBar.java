/*
 * Draws and drives the strip of sheet tabs under a spreadsheet view. It mirrors the workbook's
 * sheet styles into sheetProperties and paints them starting at firstSheetIndex, shifted by
 * scrollOffset. Taps, double taps, held presses and scrolls become sheet switching, renaming,
 * reordering and inserting. Touches go through onTouch to a GestureDetector, but ACTION_UP is
 * handled by handleTouchUp, and a held press arrives late as message 2 on SheetTabHandler to start
 * a tab drag. Workbook changes come back through onRangeChanged, which re-derives selectedIndex
 * from activeSheetId and calls refreshSheetState; activation and deletion are deferred to the main
 * thread by DelayedSheetAction.
 */
package emo.ss.beans.tabbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.k;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.book.model.Sheet;
import emo.book.model.SheetChangeEvent;
import emo.book.model.SheetChangeListener;
import emo.book.model.SheetsProvider;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.ui.sizes.SheetSizes;
import app.doors.Disposable;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.g.rotate.ObjectPopup;
import emo.image.ShapePaints;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.control.SheetMediator;
import emo.ss.embed.SheetView;
import emo.sheet.SheetTransfer;
import emo.sheet.WorkBook;
import emo.style.FormulaToken;
import emo.style.ShapeStyle;
import emo.system.MessageDialog;

/**
 * A style whose getVisible() returns true is treated throughout as a hidden sheet: it gets no text
 * width and is skipped by drawing, hit testing and next/previous navigation. Horizontally each
 * shown tab advances by getTabWidth plus 25 plus 12 pixels, so a tab 60 wide takes a 97-pixel
 * stride; drawTabs, hitTestTab, getTabOffset, scrollToIndex and computeFirstVisibleSheet all rely
 * on this same stride.
 */
public class SheetTabBar extends AbsoluteLayout implements TextWatcher,
        GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener,
        View.OnClickListener,
        View.OnTouchListener,
        Disposable,
        SheetsProvider,
        SheetChangeListener {

    /**
     * Carries only message 2, the delayed press that can start a tab drag; onDown posts it, and
     * onScroll and handleTouchUp cancel it through cancelAction(2).
     */
    private SheetTabHandler messageHandler;

    /**
     * Allocated lazily by drawTab with six entries and mirrored there when isRightToLeft is set.
     */
    private int[] tabLeftEdges;
    private int[] tabRightEdges;
    /**
     * Position of the active sheet in sheetProperties. It is recomputed from activeSheetId after
     * sheet changes, because positions shift when sheets are added, moved or removed while ids
     * stay fixed.
     */
    int selectedIndex;
    private int activeSheetId;
    private int previousSheetId;
    /**
     * Index of the first tab drawn at scrollOffset; setFirstSheet keeps it in step with the sheet
     * view's stored first tab.
     */
    private int firstSheetIndex;
    /**
     * While a drag is active, the position the held sheet will be moved to when the finger lifts;
     * drawTabs marks it with a small triangle.
     */
    private int pendingIndex;
    /**
     * Pixels scrolled since the last snap, negative after a drag to the left; resetScrollState
     * turns it into a new firstSheetIndex and resets it to 0.
     */
    private int scrollOffset;
    /**
     * Width given by onLayout, or -1 when layout is not ready; drawing stops at 0 or less and
     * setVisibleSheet does nothing while it is negative.
     */
    private int visibleWidth;
    private int sheetCount;
    /**
     * Unscrolled x at which the new-sheet button begins, stored by drawTabs so hitTestTab can find
     * the button.
     */
    private int tabStartX;
    /**
     * Bit 2 is set while a tab is being dragged to a new position and cleared by resetScrollState.
     */
    private int touchFlags;
    private GestureDetector gestureDetector;
    private ShapeStyle[] sheetProperties;
    private int tabState;
    private String originalSheetName;
    private String cachedSheetName;
    private boolean isRightToLeft;
    private boolean isScrolling;
    private boolean isLayoutReady;

    /**
     * Only a positive value passed to setRatio replaces this default.
     */
    private double ratio = 0.5;

    protected com.android.a.a.k tabFont;
    // sheet 名称输入框
    protected EditText sheetNameEditor;
    private ShapeStyle editingSheet;
    private SheetSelection sheetsModel;
    private Workbook workBookModel;
    private Paint tabPaint;
    private Bitmap newTabBitmap;
    com.android.a.a.e_2 dashEffect;
    protected SheetView sheetView;
    /**
     * Sheet selection kept outside formula mode; setSelectSheets does not update it while the main
     * control is locked, so formula-mode switching builds on the selection that existed before.
     */
    private int[] selectedSheets;
    /**
     * Sentinel style for the new-sheet button; getTabWidth recognises it through equals and gives
     * it the fixed button width.
     */
    private ShapeStyle newSheetTab;
    /**
     * Read once from ViewConfiguration; onDown adds both timeouts to the down time to schedule the
     * delayed press.
     */
    private static final int longPressTimeout;
    private static final int tapTimeout;
    /**
     * Global visible rectangle of the bar, filled in by onLayout; showTabMenu anchors the menu at
     * its top, so the menu needs a layout pass first.
     */
    private Rect tabBounds;
    private CopyPasteDialog copyPasteDialog;
    private View deleteButton;
    private View copyButton;
    private View renameButton;
    private FontGraphics textFont;
    private NinePatch tabNinePatch;
    private NinePatch activeTabNinePatch;

    static {
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
    }

    public SheetTabBar(SheetView view) {
        super(view.getContext());
        ShapePaints.useSoftwareLayer(this);
        this.tabFont = CellTextUtil.createFont(ThemeColors.fontFamilyFallback, 0, this.getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_font_size));
        this.dashEffect = new com.android.a.a.e_2(1.0F, 0, 1, 10.0F, new float[]{1.0F, 1.0F}, 0.0F);
        this.sheetView = view;
        this.isLayoutReady = true;
        this.workBookModel = view.getModel();
        // The bar registers with both the workbook and this selection model, and dispose must
        // remove it from both.
        this.sheetsModel = new SheetSelection(this.workBookModel, view.getActiveSheetViewID());
        ((WorkBook) this.workBookModel).addSheetListener(this);
        this.sheetsModel.addSelectionListener(this);
        this.sheetProperties = this.workBookModel.getSheetsProperty();
        this.sheetCount = this.sheetProperties.length;
        // The active id is read first because selectedIndex is derived from it.
        this.activeSheetId = view.getActiveSheet().getSheetId();
        this.selectedIndex = this.workBookModel.getSheetIndex(this.activeSheetId);
        this.sheetsModel.setSelectedSheets(this.workBookModel.getSelectSheetsIndex());
        this.selectedSheets = this.workBookModel.getSelectSheetsIndex();
        this.newSheetTab = new ShapeStyle(-1, "  ");

        // 设置sheet list View的背景
        Bitmap background = BitmapFactory.decodeResource(this.getResources(), R.drawable.a0000_excel_sheetbar);
        this.setBackgroundDrawable(new BitmapDrawable(background));
        this.tabPaint = new Paint();
        this.setOnTouchListener(this);
        this.gestureDetector = new GestureDetector(this);
        // Long press is off here because a held press is detected through the delayed message
        // posted in onDown.
        this.gestureDetector.setIsLongpressEnabled(false);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.messageHandler = new SheetTabHandler();

        // 设置sheet list View的背景tab样式
        Bitmap tabBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.a0000_sheet_tab1);
        Bitmap activeTabBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.a0000_sheet_tab2);
        // A NinePatch is built only when the bitmap carries a chunk; otherwise the field stays
        // null and drawTab paints no tab background.
        byte[] chunk = tabBitmap.getNinePatchChunk();
        if (chunk != null) {
            this.tabNinePatch = new NinePatch(tabBitmap, chunk, null);
        }
        chunk = activeTabBitmap.getNinePatchChunk();
        if (chunk != null) {
            this.activeTabNinePatch = new NinePatch(activeTabBitmap, chunk, null);
        }

        // 添加新sheet圆角icon
        this.newTabBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.a0000_sheet_tab_new);
    }

    // index 为 -2 时绘制新建 sheet 按钮；x 为 Integer.MIN_VALUE 时不绘制背景和文字
    private void drawTab(Canvas canvas, int index, int x, ShapeStyle sheetStyle) {
        int edge = 0;
        // The new-sheet button (index -2) never counts as active, so it always gets the plain
        // background.
        boolean isActive = index != -2 && index == this.selectedIndex;
        boolean highlighted = isActive || sheetStyle.getSelected();
        int[] leftEdges = this.tabLeftEdges;
        if (leftEdges == null) {
            leftEdges = new int[6];
            this.tabLeftEdges = leftEdges;
        }
        if (this.tabRightEdges == null) {
            this.tabRightEdges = new int[6];
        }

        // Integer.MIN_VALUE skips both the background and the label; only the colour is still
        // worked out.
        if (x != Integer.MIN_VALUE) {
            if (index == -2) {
                // The button is painted only outside sign view and read-only view and when the
                // book structure is not protected; in those cases its slot stays blank.
                if (!MainApp.getInstance().isSignView() && !MainApp.getInstance().isReadOnlyView() && !this.sheetView.getModel().isProtectBookStructure()) {
                    if (this.tabNinePatch != null) {
                        Rect rect = new Rect(x, 0, this.getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_new_width) + x, SheetSizes.sheetBarHeight);
                        this.tabNinePatch.draw(canvas, rect);
                    }
                    canvas.drawBitmap(this.newTabBitmap, x + 25, (SheetSizes.sheetBarHeight - 19) / 2 - 2, this.tabPaint);
                }
            } else {
                int tabWidth = this.getTabWidth(sheetStyle);
                if (isActive) {
                    if (this.activeTabNinePatch != null) {
                        // The background is tabWidth + 54 wide while the stride is tabWidth + 37,
                        // so neighbouring backgrounds overlap by 17 pixels; this is why drawTabs
                        // paints the active tab last.
                        Rect rect = new Rect(x, 0, tabWidth + x + 54, SheetSizes.sheetBarHeight);
                        this.activeTabNinePatch.draw(canvas, rect);
                    }
                } else if (this.tabNinePatch != null) {
                    Rect rect = new Rect(x, 0, tabWidth + x + 54, SheetSizes.sheetBarHeight);
                    this.tabNinePatch.draw(canvas, rect);
                }
            }
        }

        int width = this.getWidth();
        // Mirrors the stored edges for right-to-left layout; with width 800 an edge at 0 becomes
        // 799.
        if (this.isRightToLeft) {
            for (; edge < 6; edge++) {
                leftEdges[edge] = width - leftEdges[edge] - 1;
            }
        }

        com.android.a.a.g fill = sheetStyle.getFill();
        Paint paint = new Paint();
        int color;
        if (highlighted) {
            color = ThemeColors.mutedText.toArgb();
        } else if (sheetStyle.getStroke() == null && fill != null && fill.getRed() * 2.5 + fill.getGreen() * 5 + fill.getBlue() <= 515.0) {
            color = Color.rgb(69, 69, 69);
        } else {
            com.android.a.a.g stroke = sheetStyle.getStroke() == null ? ThemeColors.mutedText : sheetStyle.getStroke();
            color = stroke.toArgb();
        }
        paint.setColor(color);

        // Labels are drawn only for real sheet tabs with a position, and not for the active tab
        // while sheetNameEditor exists, since the EditText sits over it.
        if ((index != this.selectedIndex || this.sheetNameEditor == null) && index != -2 && x != Integer.MIN_VALUE) {
            if (isActive) {
                paint.setColor(Color.rgb(69, 69, 69));
            }
            paint.setAntiAlias(true);
            paint.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_font_size));
            // Centres the label inside the tab after the 25-pixel lead: tabWidth 100 and text
            // width 60 put the text at x + 25 + 20.
            canvas.drawText(sheetStyle.getLabel(), x + 25 + (this.getTabWidth(sheetStyle) - this.measureTextWidth(sheetStyle)) / 2,
                    SheetSizes.sheetBarHeight - (SheetSizes.sheetBarHeight - this.getSheetNameHeight()) / 2 - 9, paint);
        }
    }

    private boolean handleTouchUp(MotionEvent event) {
        // The pending press is cancelled so no drag can start after the finger lifts;
        // resetScrollState then ends a drag by moving the sheet, or snaps a scroll to a whole tab.
        this.cancelAction(2);
        this.resetScrollState();
        // An up that ends a scroll or drag is consumed and is not treated as a tap.
        if (this.isScrolling) {
            this.isScrolling = false;
            return true;
        }

        // Right-to-left touches are mirrored into left-to-right coordinates: width 800 and a touch
        // at 700 gives x = 99.
        int x = (int) (this.isRightToLeft ? this.getWidth() - event.getX() - 1.0F : event.getX());
        int y = (int) event.getY();
        if (x >= 0 && x <= this.visibleWidth) {
            this.tabState &= ~1; // 最后一位 设置为0
            boolean formulaMode = this.workBookModel.getSsMainControl().isLocked();
            // Outside formula mode, a cell edit that refuses to stop blocks any tab action.
            if (!formulaMode && !this.sheetView.stopEditing()) {
                return true;
            }

            int hit = this.hitTestTab(x, y);
            if (this.isEnabled() && hit != -1) {
                // Moving to another tab while renaming needs a valid name to be committed first;
                // if the name is rejected, the editor keeps focus and the tap is dropped.
                if (hit != this.selectedIndex && this.sheetNameEditor != null && !this.finishEdit(false)) {
                    return true;
                }

                int selected = this.selectedIndex;
                // A tap on the tab being renamed returns false and leaves the editor in place.
                if (hit == selected && this.sheetNameEditor != null) {
                    return false;
                }

                // The new-sheet button adds a sheet only when the view is editable, the structure
                // is unprotected, the book's mode is 0 and the sheet is not locked; the tap is
                // consumed in every case.
                if (hit == -2) {
                    if (!MainApp.getInstance().isReadOnlyView() && !MainApp.getInstance().isSignView()
                            && !this.sheetView.getModel().isProtectBookStructure() && this.workBookModel.getParent().getMode() == 0
                            && !MainApp.getInstance().getMainControl().getSsMainControl().isSheetLocked()) {
                        this.insertSheetBefore(null);
                    }
                    return true;
                }

                if (hit == selected) {
                    // A tap on the active tab gives focus to the floating-object component when
                    // the sheet has floating objects or shape mode is 1, otherwise to the sheet
                    // view, and then opens the tab menu.
                    boolean focusMediator = ((AutoShapeManager) this.sheetView.getActiveSheet().getShapeMediator()).hasFloatingObjects()
                            || MainApp.getInstance().getShapeMode() == 1;
                    if (!focusMediator) {
                        this.sheetView.requestFocus();
                    } else {
                        this.sheetView.getMediatorComponent().requestFocus();
                    }
                    this.showTabMenu(x, y);
                } else if (!formulaMode) {
                    this.sheetView.setActiveSheet(hit);
                } else {
                    this.setFormulaActiveSheet(hit);
                    YozoApplication.getInstance().performActionFromApplication(439, new Object[]{3, -1, null});
                }

                this.invalidate();
            }
        }

        return true;
    }

    /**
     * Maps the finger's x during a drag to a drop position and redraws the insertion marker there.
     */
    private void handleScrollTouch(int x, int y) {
        int index = this.scrollToIndex(x);
        // A position that maps to no sheet leaves pendingIndex unchanged.
        if (index == -1) {
            return;
        }

        // This branch runs only while bit 2 is clear; over the active tab it only records the
        // position, otherwise it takes focus and sets the drag bit.
        if ((this.touchFlags & 2) == 0) {
            if (index == this.selectedIndex) {
                this.pendingIndex = index;
                return;
            }

            this.requestFocus();
            this.touchFlags |= 2;
            this.pendingIndex = -1;
        }

        this.pendingIndex = index;
        this.invalidateTabArea();
    }

    // 返回点击位置的 sheet 下标，-2 表示新建 sheet 按钮，-1 表示未命中
    private int hitTestTab(int x, int y) {
        // The new-sheet region runs from tabStartX to tabStartX + newTabWidth + 50. Tab borders
        // are slanted: an offset is compared with y/2 and with (sheetBarHeight - y)/2. For
        // example, with sheetBarHeight 40 and y 10, offset 12 is below 15 and hits the last shown
        // sheet, while offset 20 is at least 5 and hits the button.
        int newTabWidth = this.getTabWidth(this.newSheetTab);
        int startX = this.tabStartX;
        if (x > startX && x < startX + newTabWidth + 50) {
            int offset = x - startX;
            if (offset < 25) {
                if (this.sheetCount != 0 && offset < (SheetSizes.sheetBarHeight - y) / 2) {
                    int index = this.sheetCount - 1;
                    while (true) {
                        if (!this.workBookModel.getSheet(this.workBookModel.getSheetID(index)).isHidden()) {
                            return index;
                        }
                        index--;
                    }
                }
                if (offset >= y / 2) {
                    return -2;
                }
                return -1;
            }

            int edge = newTabWidth + 25;
            if (offset > edge) {
                offset -= edge + 12;
                if (this.sheetCount != 0 && offset < (SheetSizes.sheetBarHeight - y) / 2) {
                    return -2;
                }
                if (offset >= y / 2) {
                    return -1;
                }
            }
            edge += 12;
            if (offset - edge <= 0) {
                return -2;
            }
            return -1;
        }

        // Walks the shown tabs from firstSheetIndex, taking each stride off x until x falls inside
        // one; x below 25 lies in the slanted zone shared with the previous shown tab.
        for (int index = this.firstSheetIndex; index < this.sheetCount; index++) {
            int tabWidth = this.getTabWidth(this.sheetProperties[index]);
            if (tabWidth > 0) {
                if (x < 25) {
                    int previous = this.findPreviousVisibleSheet(index);
                    // For index 1 and for the active tab, the tab's own edge is tested first so it
                    // wins the overlap; other tabs give the overlap to the previous tab first.
                    if (index != 1 && index != this.selectedIndex) {
                        if (previous != -1 && x < (SheetSizes.sheetBarHeight - y) / 2) {
                            return previous;
                        }
                        if (x >= y / 2) {
                            return index;
                        }
                    } else {
                        if (x >= y / 2) {
                            return index;
                        }
                        if (previous != -1 && x < (SheetSizes.sheetBarHeight - y) / 2) {
                            return previous;
                        }
                    }
                    return -1;
                }
                tabWidth += 25;
                // Rebases x to the start of the next tab; a result of zero or less means the point
                // lay within this tab's stride.
                x -= tabWidth + 12;
                if (x <= 0) {
                    return index;
                }
            }
        }

        // A point just past the last tab but still inside the slant goes to the last shown sheet;
        // findPreviousVisibleSheet skips starting indexes at or above sheetCount.
        if (x <= 25 && x < (SheetSizes.sheetBarHeight - y) / 2) {
            return this.findPreviousVisibleSheet(this.sheetCount + 1);
        }

        return -1;
    }

    /**
     * Gives the same text part as getTabWidth: 0 for a hidden style, otherwise the label's pixel
     * width plus 10.
     */
    private int measureTextWidth(ShapeStyle sheetStyle) {
        if (sheetStyle.getVisible()) {
            return 0;
        } else {
            return FontCache.getMetricsFor(this.tabFont).stringWidth(sheetStyle.getLabel()) + 10;
        }
    }

    /**
     * Only the edit view shows the menu; when SystemConfig hides the tab bar, only the event below
     * is sent.
     */
    private void showTabMenu(int x, int y) {
        if (!MainApp.getInstance().isEditView()) {
            return;
        }
        if (SystemConfig.isShowSheetTabBar) {
            // The dialog is created once and emptied on later calls, so each opening rebuilds the
            // copy, rename and delete buttons with this bar as their click listener.
            if (this.copyPasteDialog == null) {
                this.copyPasteDialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());
            } else {
                this.copyPasteDialog.removeAll();
            }

            this.copyButton = this.copyPasteDialog.addButton(this.getResources().getString(R.string.a0000_sheettab_copy), 130, 1);
            this.copyButton.setOnClickListener(this);
            this.renameButton = this.copyPasteDialog.addButton(this.getResources().getString(R.string.a0000_rename), 100, 2);
            this.renameButton.setOnClickListener(this);
            this.deleteButton = this.copyPasteDialog.addButton(this.getResources().getString(R.string.a0000_delete), -1, 3);
            this.deleteButton.setOnClickListener(this);

            // The arrow orientation depends only on whether the active sheet is the first one.
            this.copyPasteDialog.setArrowsetOrientation(this.selectedIndex == 0 ? 1 : 2);
            this.copyPasteDialog.show(this, x, this.tabBounds.top);
        }

        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{7, -1, null});
    }

    private boolean isSheetSelected(int index) {
        // Linear scan of the selection model's indexes; an empty selection gives false.
        int[] selected = this.sheetsModel.getSelectedSheetIndexes();
        for (int i = selected.length - 1; i >= 0; --i) {
            if (index == selected[i]) {
                return true;
            }
        }
        return false;
    }

    private void selectSheetById(int index) {
        // The argument is looked up as an index through getSheetFromIndex. If that finds nothing,
        // it is compared with the active sheet's id, so callers may pass either an index or an id.
        // A found sheet marks the book dirty, redraws and points the ISF document at that sheet's
        // current objects.
        emo.book.model.SheetView sheet = this.sheetView.getModel().getSheetFromIndex(index);
        if (sheet == null && this.sheetView.getActiveSheet().getSheetId() == index) {
            sheet = this.sheetView.getActiveSheet();
        }
        if (sheet != null) {
            this.sheetView.getModel().getParent().setDirty(true);
            this.sheetView.invalidate();
            MainApp.getInstance().getIsfKit().resetIsf();
            MainApp.getInstance().getIsfKit().getIsfDocument().setCurrentObjects(((emo.ss1.SheetView) sheet).getCurrentObjectList());
        }
    }

    private int findPreviousVisibleSheet(int index) {
        for (int i = index - 1; i >= 0; --i) {
            // The bound check lets callers start above the last index, such as sheetCount + 1, and
            // still scan down from the last sheet.
            if (i < this.sheetCount && !this.sheetProperties[i].getVisible()) {
                return i;
            }
        }
        return -1;
    }

    private int getSheetNameHeight() {
        return FontCache.getMetricsFor(this.tabFont).getHeight();
    }

    // 双击或重命名时进入 sheet 名称编辑
    private boolean handleSheetTap(int index) {
        // Renaming starts only for the active tab, outside formula mode, with the book structure
        // unprotected and cell editing stopped; the method returns true in every case.
        boolean formulaMode = this.workBookModel.getSsMainControl().isLocked();
        if (!formulaMode && !this.sheetView.stopEditing()) {
            return true;
        }

        if (this.isEnabled() && index != -1 && index != -2 && !formulaMode && index == this.selectedIndex
                && !this.sheetView.getModel().isProtectBookStructure()) {
            this.sheetView.stopCellEditing();
            // The tab is scrolled into view before the editor is created, so layoutEditor places
            // it over a visible tab.
            this.setVisibleSheet(index);
            this.startCellEdit();
        }

        return true;
    }

    /**
     * Pixel distance from firstSheetIndex to the left of tab index, without scrollOffset. With
     * strides of 97 and 117 for the first two tabs, the offset of the third tab is 214; an index
     * at or before firstSheetIndex gives 0.
     */
    private int getTabOffset(int index) {
        int i = this.firstSheetIndex;

        int offset;
        for (offset = 0; i < index; ++i) {
            int tabWidth = this.getTabWidth(this.sheetProperties[i]);
            if (tabWidth > 0) {
                offset += tabWidth + 25 + 12;
            }
        }
        return offset;
    }

    /**
     * Converts a drag x into a sheet position. Dragging more than 4 pixels past the left edge
     * while earlier tabs exist steps firstSheetIndex back one shown sheet and returns it.
     */
    private int scrollToIndex(int offset) {
        int index = this.firstSheetIndex;
        if (offset < -4 && index > 0) {
            this.setFirstSheet(this.findPreviousVisibleSheet(index));
            return this.firstSheetIndex;
        }

        int result = index;

        while (index < this.sheetCount && offset >= 0) {
            int tabWidth = this.getTabWidth(this.sheetProperties[index]);
            if (tabWidth > 0) {
                result = index;
                offset -= tabWidth + 25 + 12;
            }
            ++index;
        }

        // Past the end of all tabs the result is one after the last shown sheet, which lets a drag
        // drop a sheet at the end.
        if (offset >= 0) {
            result = this.findPreviousVisibleSheet(this.sheetCount) + 1;
        }
        return result;
    }

    private void invalidateTabArea() {
        // In right-to-left layout the tabs occupy the right-hand visibleWidth pixels, so that
        // strip is the one invalidated.
        if (this.visibleWidth > 0) {
            int left = 0;

            if (this.isRightToLeft) {
                left = this.getWidth() - this.visibleWidth;
            }

            this.invalidate(left, 0, left + this.visibleWidth, SheetSizes.sheetBarHeight);
        }
    }

    /**
     * Ends cell editing, deselects shapes unless the document is read-only, and stops chart and
     * object editing before the sheet set changes.
     */
    private void stopAllEdits() {
        if (this.sheetView.isInCellEdit()) {
            this.sheetView.stopEditing();
        }

        if (!AppSettings.isReadOnlyDoc()) {
            SheetMediator mediator = this.sheetView.getMediator();
            if (mediator != null) {
                mediator.deSelectAll();
            }
        }

        this.sheetView.getMediatorComponent().stopChartEdit();
        this.sheetView.getMediatorComponent().stopEdit();
        if (this.sheetView.getSheetChart() != null) {
            this.sheetView.getSheetChart().stopEdit();
        }
    }

    private boolean isBookProtected() {
        if (this.workBookModel.isBookProtect()) {
            // A protected book shows message w20228 and callers abort.
            MessageDialog.showOnUiThread("w20228");
            return true;
        }
        return false;
    }

    /**
     * Converts scrollOffset into a first tab index. For a negative offset, stride lengths are
     * taken off |offset| going forward: with offset -100 and 97-pixel strides, 100 - 97 = 3 is
     * still positive and the next tab makes it negative, so the second tab is chosen.
     */
    private int computeFirstVisibleSheet() {
        if (this.scrollOffset == 0) {
            return this.firstSheetIndex;
        }

        int remaining = Math.abs(this.scrollOffset);
        int result = this.firstSheetIndex;
        if (this.scrollOffset < 0) {
            for (int i = this.firstSheetIndex; i < this.sheetCount; i++) {
                remaining -= this.getTabWidth(this.sheetProperties[i]) + 25 + 12;
                if (remaining <= 0) {
                    result = i;
                    break;
                }
            }
        } else {
            for (int i = this.firstSheetIndex - 1; i >= 0; i--) {
                remaining -= this.getTabWidth(this.sheetProperties[i]) + 25 + 12;
                if (remaining <= 0) {
                    result = i == this.firstSheetIndex ? i - 1 : i;
                    break;
                }
            }

            if (remaining > 0) {
                return 0;
            }
        }

        // The result is clamped to 0..sheetCount - 1.
        if (result < 0) {
            return 0;
        }
        if (result >= this.sheetCount) {
            return this.sheetCount - 1;
        }
        return result;
    }

    private void setFirstSheet(int index) {
        // The change is ignored when the index is out of range or already equals the sheet view's
        // stored first tab; the field and the view are updated together.
        if (this.sheetView.getTabFirstSheet() != index && index < this.sheetCount && index >= 0) {
            this.sheetView.setTabFirstSheet(index);
            this.firstSheetIndex = index;
            this.invalidateTabArea();
        }
    }

    // 公式模式下切换 sheet
    private void setFormulaActiveSheet(int index) {
        emo.book.model.SheetView sheet = this.workBookModel.getSheetFromIndex(index);
        // Special sheets cannot be referenced in formula mode.
        if (sheet != null && sheet.isSpecialSheet()) {
            return;
        }

        // Walks left past hidden sheets; if none is shown at or before index, nothing changes.
        for (; index >= 0 && this.sheetProperties[index].getVisible(); index--) {
        }
        if (index < 0) {
            return;
        }

        // The reference selection is the pre-formula selection with this sheet added when it is
        // missing; selectedSheets itself is not modified.
        int length = this.selectedSheets.length;
        boolean missing = true;
        for (int i = length - 1; i >= 0; i--) {
            if (this.selectedSheets[i] == index) {
                missing = false;
                break;
            }
        }

        int[] newSelection;
        if (missing) {
            newSelection = new int[length + 1];
            System.arraycopy(this.selectedSheets, 0, newSelection, 0, length);
            newSelection[length] = index;
        } else {
            newSelection = new int[length];
            System.arraycopy(this.selectedSheets, 0, newSelection, 0, length);
        }
        int sheetId = this.workBookModel.getSheetID(index);
        // A single-sheet range: the same id as both ends.
        int[] range = {sheetId, sheetId};
        this.setVisibleSheet(index);
        this.sheetsModel.selectSheet(index);
        this.sheetView.applyRange(newSelection, range);
        this.refreshSheetState();

        YozoApplication.getInstance().performActionEvent(398, this.sheetView.getActiveSheet().getSheetKey());
    }

    private void releaseInputLock() {
        // Dismisses the shared object popup; most touch, click and edit paths call this.
        ObjectPopup.getInstance().dismiss();
    }

    public int getTabWidth(ShapeStyle sheetStyle) {
        // The new-sheet sentinel has a fixed width. Other tabs get text width plus 10 (0 when
        // hidden) plus the add_width dimension, so a label 50 pixels wide gives 60 + add_width.
        if (sheetStyle.equals(this.newSheetTab)) {
            return this.getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_new_width);
        } else {
            int width;
            if (sheetStyle.getVisible()) {
                width = 0;
            } else {
                width = FontCache.getMetricsFor(this.tabFont).stringWidth(sheetStyle.getLabel()) + 10;
            }

            width += this.getResources().getDimensionPixelSize(R.dimen.a0000_sheetbar_add_width);
            return width;
        }
    }

    // 刷新sheet list view
    public void refreshSheetState() {
        // The property array is fetched again because adding or removing sheets replaces it;
        // firstSheetIndex is clamped to the new count.
        this.sheetProperties = this.workBookModel.getSheetsProperty();
        int[] selected = this.sheetsModel.getSelectedSheetIndexes();
        this.sheetCount = this.sheetProperties.length;
        int i;
        if (this.firstSheetIndex >= this.sheetCount) {
            this.firstSheetIndex = this.sheetCount - 1;
        }

        // Every selected flag is cleared first so that sheets dropped from the selection lose
        // their highlight.
        for (i = 0; i < this.sheetCount; ++i) {
            this.sheetProperties[i].setSelected(false);
        }

        for (i = selected.length - 1; i >= 0; --i) {
            if (selected[i] >= 0 && selected[i] < this.sheetCount) {
                this.sheetProperties[selected[i]].setSelected(true);
                // Selected sheets without their own fill get the highlight colour so drawTab can
                // tell them apart.
                if (this.sheetProperties[selected[i]].getFill() == null) {
                    this.sheetProperties[selected[i]].setFill(ThemeColors.highlightText);
                }
            }
        }

        this.invalidateTabArea();
    }

    /**
     * Brings the tabs up to date after a change to one sheet (name, colour, visibility).
     */
    public void updateSheet(Sheet sheet) {
        // choice: the tab properties are all reloaded, as refreshSheetState does; the sheet only
        // decides whether the selection index follows the active sheet.
        if (sheet != null && sheet.getSheetID() == this.activeSheetId) {
            this.selectedIndex = this.workBookModel.getSheetIndex(this.activeSheetId);
        }
        this.refreshSheetState();
    }

    public void selectSheet(int viewId) {
        // Only the selection model's anchor changes; the tabs are not redrawn here.
        this.sheetsModel.setAnchorViewId(viewId);
    }

    /**
     * Runs from the delayed press message with raw event coordinates; presses outside the tab area
     * are ignored.
     */
    public void onTabPressed(int x, int y) {
        if (x < 0 || x > this.visibleWidth) {
            return;
        }

        int flags = this.touchFlags;
        // An open rename must commit, and cell editing must stop unless in formula mode, before a
        // drag can begin.
        if (this.sheetNameEditor != null && !this.finishEdit(false)) {
            return;
        }
        if (!this.workBookModel.getSsMainControl().isLocked() && !this.sheetView.stopEditing()) {
            return;
        }
        int hit = this.hitTestTab(x, y);
        // A drag starts only on the active tab, only in edit view and only when one is not already
        // running; pendingIndex starts at the tab's own position, so releasing without moving does
        // not move the sheet.
        if (this.isEnabled() && hit != -1 && hit != -2 && hit == this.selectedIndex && (flags & 2) == 0
                && MainApp.getInstance().isEditView()) {
            this.touchFlags = flags | 2;
            this.pendingIndex = this.selectedIndex;
            this.requestFocus();
            this.invalidateTabArea();
        }
    }

    public void startDelayedAction(int index, boolean keepSelection, boolean makeVisible) {
        // Each call starts a new thread that waits 100 ms and then activates the sheet on the main
        // thread through DelayedSheetAction.
        DelayedSheetAction action = new DelayedSheetAction();
        action.setup(index, keepSelection, makeVisible);
        action.start();
    }

    public void drawTabs(Canvas canvas) {
        if (this.visibleWidth <= 0) {
            return;
        }

        // Nothing is drawn when the clip lies wholly outside the tab area.
        Rect clipBounds = canvas.getClipBounds();
        if (clipBounds.left >= this.visibleWidth || clipBounds.right <= 0) {
            return;
        }

        int x = this.scrollOffset;
        if (this.firstSheetIndex < 0) {
            this.firstSheetIndex = 0;
        }

        // Forward pass from firstSheetIndex: adds each shown tab's stride to find where the tabs
        // end and the last index reached, stopping once x passes visibleWidth.
        int index = this.firstSheetIndex;
        int lastIndex = 0;
        while (index < this.sheetCount && x < this.visibleWidth) {
            ShapeStyle sheetStyle = this.sheetProperties[index];
            if (!sheetStyle.getVisible()) {
                x += this.getTabWidth(sheetStyle) + 25 + 12;
            }
            lastIndex = index++;
        }

        // The new-sheet button goes right after the last tab reached; tabStartX keeps that spot
        // without the scroll so hitTestTab can use it.
        this.drawTab(canvas, -2, x, this.newSheetTab);

        this.tabStartX = x - this.scrollOffset;
        // One extra tab before the computed first is included so a tab partly scrolled in from the
        // left is still painted.
        int first = this.computeFirstVisibleSheet();
        if (first > 0) {
            --first;
        }

        // 当前 sheet 最后绘制，覆盖在其它 tab 之上
        int activeX = -1;
        // Backward pass: subtracting the same strides recovers each tab's left edge from the end
        // x, so tabs are painted right to left and each overlaps the one to its right. The active
        // tab's position is only recorded here.
        for (int i = lastIndex; i >= first; --i) {
            ShapeStyle sheetStyle = this.sheetProperties[i];
            if (!sheetStyle.getVisible()) {
                x -= this.getTabWidth(sheetStyle) + 25 + 12;
                if (i == this.selectedIndex) {
                    activeX = x;
                } else {
                    this.drawTab(canvas, i, x, sheetStyle);
                }
            }
        }

        // With no scroll, the previous hidden sheet is passed with Integer.MIN_VALUE, so drawTab
        // computes its colour but paints nothing.
        if (this.scrollOffset == 0) {
            int previous = this.findPreviousVisibleSheet(first);
            if (previous != -1) {
                this.drawTab(canvas, previous, Integer.MIN_VALUE, this.sheetProperties[previous]);
            }
        }

        int selected = this.selectedIndex;
        // The active tab is painted last, over the 17-pixel overlap with both neighbours.
        if (selected >= first && selected <= lastIndex) {
            this.drawTab(canvas, selected, activeX, this.sheetProperties[selected]);
        }

        // 拖动 sheet 时绘制插入位置标记
        if ((this.touchFlags & 2) > 0) {
            int pending = this.pendingIndex;
            if (pending >= this.firstSheetIndex) {
                // The marker sits 25 pixels into the target tab's slot; in right-to-left layout it
                // is mirrored.
                int markX = this.getTabOffset(pending) + 25;
                if (markX < this.visibleWidth) {
                    if (this.isRightToLeft) {
                        markX = this.getWidth() - markX - 25;
                    }

                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    // Four white lines that shrink row by row form a small triangle: row 1 spans
                    // markX - 3 to markX + 3 and row 4 is a single point.
                    for (int row = 1; row < 5; row++) {
                        float lineY = row;
                        canvas.drawLine(markX + 4 - row, lineY, markX - 4 + row, lineY, paint);
                    }
                }
            }
        }
    }

    /**
     * 在当前sheet之前添加一页 sheet
     */
    public void insertSheetBefore(Sheet sheet) {
        this.stopAllEdits();
        // The workbook decides where the new sheet goes and what it selects; the first selected
        // index then becomes the active sheet.
        this.workBookModel.addSheetBefore((emo.book.model.SheetView) sheet);
        int[] selected = this.workBookModel.getSelectSheetsIndex();
        this.sheetView.setSelectSheets(selected);
        this.sheetsModel.selectSheet(selected[0]);
        this.selectSheetById(selected[0]);
        YozoApplication.getInstance().performActionFromApplication(439, new Object[]{3, -1, null});
    }

    public void hideSheet(Sheet sheet, boolean hide) {
        this.workBookModel.setSheetHide((emo.book.model.SheetView) sheet, this.sheetView.getActiveSheetViewID(), hide);
    }

    /**
     * 当sheet 发生改变 SheetListener 监听到改变
     */
    @Override
    public void onRangeChanged(SheetChangeEvent event) {
        // Change events are ignored while the sheet view reports itself busy.
        if (this.sheetView.isBusy()) {
            return;
        }

        this.releaseInputLock();
        int kind = event.getRow(); // the kind: first argument of fireChangeSheet (row slot)
        if (kind != 0) {
            // The active sheet was removed (its index is -1) or its id is 0: the loop picks a
            // neighbour until an id that exists is found. When the last position was active it
            // steps back; otherwise the first pass keeps the index and later passes step forward,
            // wrapping modulo sheetCount.
            if (kind == 4) {
                boolean advance = false;

                while (true) {
                    if (this.workBookModel.getSheetIndex(this.activeSheetId) == -1 || this.activeSheetId == 0) {
                        if (this.selectedIndex == this.sheetCount - 1) {
                            --this.selectedIndex;
                        } else {
                            if (advance) {
                                ++this.selectedIndex;
                            }
                            advance = true;
                        }
                        this.selectedIndex %= this.sheetCount;
                        this.activeSheetId = this.workBookModel.getSheetID((byte) 0, this.selectedIndex);
                        continue;
                    }

                    this.selectedIndex = this.workBookModel.getSheetIndex(this.activeSheetId);
                    // The neighbour becomes the single selection and the active sheet, and the
                    // index is read again after activation.
                    this.setSelectSheets(new int[]{this.selectedIndex});
                    this.setActiveSheet(this.selectedIndex);
                    this.selectedIndex = this.workBookModel.getSheetIndex(this.activeSheetId);
                    this.refreshSheetState();
                    return;
                }
            }

            // When the active sheet was hidden, the code steps forward until it reaches a shown
            // sheet, makes that sheet the only selection, activates it and scrolls it into view.
            if (kind == 9) {
                while (this.workBookModel.getSheet(this.activeSheetId).isHidden()) {
                    this.selectedIndex = this.selectedIndex % this.sheetCount + 1;
                    this.activeSheetId = this.workBookModel.getSheetID((byte) 0, this.selectedIndex);
                }

                this.selectedIndex = this.workBookModel.getSheetIndex(this.activeSheetId);
                this.sheetsModel.setSelectedSheets(new int[]{this.selectedIndex});
                this.setActiveSheet(this.selectedIndex);
                this.setVisibleSheet(this.selectedIndex);
            }
        } else {
            // Kind 0 is a selection change: the selection model's sheet id becomes the active id,
            // and the old one is kept in previousSheetId.
            this.previousSheetId = this.activeSheetId;
            this.activeSheetId = this.sheetsModel.getSelectedSheetId();
        }

        this.selectedIndex = this.workBookModel.getSheetIndex(this.activeSheetId);
        this.refreshSheetState();
    }

    public void selectSheetsWithActive(int[] indexes, int activeIndex) {
        // indexes must be non-null and non-empty, since indexes[0] is read when activeIndex is not
        // among them.
        this.setSelectSheets(indexes);
        boolean found = false;
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == activeIndex) {
                found = true;
                break;
            }
        }

        if (!found) {
            activeIndex = indexes[0];
        }

        this.sheetsModel.selectSheet(activeIndex);
        this.refreshSheetState();
    }

    public boolean postActionAt(int what, int arg1, int arg2, long uptimeMillis) {
        // Any earlier message with the same code is removed first, so only one delayed press is
        // pending at a time.
        this.messageHandler.removeMessages(what);
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        return this.messageHandler.sendMessageAtTime(message, uptimeMillis);
    }

    public boolean onTabSelected(int index, boolean keepSelection, boolean makeVisible, boolean unused) {
        // Always returns true because the switch happens later on the main thread; the last
        // argument is ignored.
        this.startDelayedAction(index, keepSelection, makeVisible);
        return true;
    }

    public boolean canRenameTo(String name) {
        // Renaming needs book mode 0 and an unreserved sheet; the result of
        // CellTextUtil.setSheetName is then returned as it is.
        if (this.workBookModel.getParent().getMode() != 0) {
            return false;
        }
        if (!CellTextUtil.isUnreservedSheet(this.sheetView.getModel().getSheet())) {
            return false;
        }
        return CellTextUtil.setSheetName(this.sheetView.getModel().getSheet(), name);
    }

    boolean finishEdit(boolean skipCheck) {
        EditText editor = this.sheetNameEditor;
        if (editor != null) {
            // Unless skipCheck is set, the typed name goes through CellTextUtil.setSheetName; on
            // rejection the editor keeps focus with all text selected and false tells callers to
            // abort their action.
            if (!skipCheck) {
                editor.getText();
                if (!CellTextUtil.setSheetName(this.sheetView.getModel().getSheet(), editor.getText().toString())) {
                    editor.requestFocus();
                    editor.selectAll();
                    return false;
                }
            }

            // The field is cleared before the view is removed so that isEditing and drawTab treat
            // the rename as over even while the sheet view refreshes.
            this.sheetNameEditor = null;
            editor.removeTextChangedListener(this);
            this.removeView(editor);
            this.invalidateTabArea();
            this.cachedSheetName = null;
            this.originalSheetName = null;
            this.editingSheet = null;
            this.sheetView.refreshAfterEdit();
            this.hideSoftKeyboard();
        }
        // Runs whether or not a rename was open.
        this.releaseInputLock();
        return true;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public void moveSheet(int index) {
        if (this.isBookProtected()) {
            return;
        }

        // After the move the sheet view's selection is reloaded for the active view, because the
        // positions of the selected sheets have changed.
        this.workBookModel.moveSheet(index);
        this.sheetView.setSelectSheets(this.workBookModel.getSelectSheetsIndex(this.workBookModel.getActiveViewID()));
        this.sheetView.refreshView();
        this.refreshSheetState();
    }

    // 开始编辑sheet 框
    void startTabEdit(ShapeStyle shapeStyle) {
        // The style of the sheet being renamed is kept so layoutEditor can write the typed text
        // into its label and widen the tab as the user types.
        this.editingSheet = shapeStyle;
        this.originalSheetName = shapeStyle.getLabel();
        this.sheetNameEditor = new EditText(this.getContext());
        this.sheetNameEditor.setPadding(1, 1, 1, 1);

        this.sheetNameEditor.setSingleLine();
        this.sheetNameEditor.setFocusable(true);
        this.sheetNameEditor.setFocusableInTouchMode(true);
        // The bar watches its own editor: each text change calls layoutEditor, which resizes and
        // moves it.
        this.sheetNameEditor.addTextChangedListener(this);
        this.addView(this.sheetNameEditor);

        this.sheetNameEditor.setTypeface(FontCache.getTypeface(this.tabFont.getFamily(), 0));
        this.sheetNameEditor.setTextSize(0, this.tabFont.getSize());
        this.sheetNameEditor.setText(this.originalSheetName);

        this.sheetNameEditor.requestFocus();

        // Shows the soft keyboard for the new editor right away.
        InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService("input_method");
        inputManager.showSoftInput(this.sheetNameEditor, 0);
    }

    public void deleteSheet(Sheet sheet) {
        // The sheet is removed by id, and the first remaining selected index becomes the active
        // sheet.
        this.workBookModel.removeSheet(sheet.getSheetId(), new int[]{sheet.getSheetId()});
        int[] selected = this.workBookModel.getSelectSheetsIndex();
        this.sheetView.setSelectSheets(selected);
        this.setVisibleSheet(this.selectedIndex);
        this.sheetsModel.selectSheet(selected[0]);
    }

    /**
     * Returns true when every sheet that is not hidden is selected, and false as soon as one shown
     * sheet is unselected; with no sheets it returns true.
     */
    public boolean allSheetsHidden() {
        for (int i = 0; i < this.sheetCount; ++i) {
            if (!this.sheetProperties[i].getSelected() && !this.sheetProperties[i].getVisible()) {
                return false;
            }
        }
        return true;
    }

    public boolean activateSheet(int index, boolean keepSelection, boolean makeVisible) {
        if (this.sheetView == null) {
            return false;
        }
        // Cell editing must stop unless in formula mode or EditUndoHelper.flagE is set; otherwise
        // the switch is refused with false.
        if (!this.workBookModel.getSsMainControl().isLocked() && !EditUndoHelper.flagE && !this.sheetView.stopEditing()) {
            return false;
        }
        if (!AppSettings.isReadOnlyDoc()) {
            SheetMediator mediator = this.sheetView.getMediator();
            if (mediator != null) {
                mediator.deSelectAll();
            }
        }

        this.sheetView.getMediatorComponent().stopChartEdit();
        this.sheetView.getMediatorComponent().stopEdit();
        if (this.sheetView.getSheetChart() != null) {
            this.sheetView.getSheetChart().stopEdit();
        }

        Sheet sheet = this.sheetView.getModel().getSheetFromIndex(index);
        if (sheet != null) {
            // A sheet outside the current selection becomes the only selection; a sheet already in
            // it keeps the group, unless keepSelection is set and every shown sheet is selected,
            // which also collapses to this one.
            if (!this.isSheetSelected(index) || keepSelection && this.allSheetsHidden()) {
                int[] selection = {index};
                this.sheetView.setSelectSheets(selection);
            }

            this.sheetsModel.selectSheet(index);
            this.sheetView.getModel().getParent().setDirty(true);
            this.sheetView.invalidate();
            MainApp.getInstance().getIsfKit().resetIsf();
            MainApp.getInstance().getIsfKit().getIsfDocument().setCurrentObjects(((emo.ss1.SheetView) sheet).getCurrentObjectList());
            // When the view asks for it, the new active sheet is synced and action 649 is sent.
            if (this.sheetView.needsSheetSync()) {
                this.sheetView.syncSheet(this.sheetView.getActiveSheet().getSheetId());
                YozoApplication.getInstance().performActionFromApplication(649, null);
            }
        }

        if (makeVisible) {
            // When makeVisible is set, focus goes to the object component if the sheet has
            // floating objects, otherwise to the sheet view.
            if (sheet != null && ((AutoShapeManager) sheet.getShapeMediator()).hasFloatingObjects()) {
                this.sheetView.getMediatorComponent().requestFocus();
            } else {
                this.sheetView.requestFocus();
            }
        }

        if (SystemConfig.DESK) {
            YozoApplication.getInstance().performActionFromApplication(647, null);
        }

        YozoApplication.getInstance().performActionEvent(398, this.sheetView.getActiveSheet().getSheetKey());
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    /**
     * Returns index itself when no later sheet is shown; setVisibleSheet relies on this to stop
     * its walk.
     */
    protected int findNextVisibleSheet(int index) {
        for (int i = index + 1; i < this.sheetCount; ++i) {
            if (!this.sheetProperties[i].getVisible()) {
                return i;
            }
        }
        return index;
    }

    public void startCellEdit() {
        if (this.workBookModel.getParent().getMode() != 0) {
            return;
        }

        // Renaming runs only in book mode 0 and when SheetLayoutUtil accepts the current label; an
        // open editor is not replaced.
        ShapeStyle sheetStyle = this.sheetProperties[this.selectedIndex];
        if (!SheetLayoutUtil.checkSheetName(sheetStyle.getLabel(), true)) {
            return;
        }

        if (this.sheetNameEditor == null) {
            this.startTabEdit(sheetStyle);
        }
    }

    public void cancelAction(int what) {
        this.messageHandler.removeMessages(what);
    }

    public boolean canHideSheet() {
        return this.workBookModel.canHideSheet();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter commits the rename on key down, and a rejected name keeps the editor open; key up
        // is reported as not handled, and every other key goes to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return this.finishEdit(false);
            }
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void dispose() {
        this.cachedSheetName = null;
        this.originalSheetName = null;
        if (this.editingSheet != null) {
            this.editingSheet.dispose();
            this.editingSheet = null;
        }
        this.tabFont = null;
        ((WorkBook) this.workBookModel).removeSheetListener(this);
        this.workBookModel = null;
        this.sheetsModel.removeSelectionListener(this);
        this.sheetsModel.dispose();
        this.sheetsModel = null;

        this.selectedSheets = null;
        this.sheetView = null;
        this.sheetProperties = null;
        if (this.newSheetTab != null) {
            this.newSheetTab.dispose();
            this.newSheetTab = null;
        }
        if (this.sheetNameEditor != null) {
            this.sheetNameEditor = null;
        }
        this.tabLeftEdges = null;
        this.tabRightEdges = null;
        this.dashEffect = null;
        this.tabBounds = null;
        this.copyPasteDialog = null;
        this.deleteButton = null;
        this.copyButton = null;
        this.renameButton = null;
        this.tabPaint = null;
        if (this.textFont != null) {
            this.textFont.dispose();
            this.textFont = null;
        }
        this.gestureDetector = null;
        this.messageHandler = null;
    }

    public void hideSelectedSheets() {
        // The workbook hides its currently selected sheets; the tabs change when the change event
        // arrives.
        this.workBookModel.setSheetHide();
    }

    public void unhideAllSheets() {
        // Each hidden sheet is shown again by name, and the selection is reloaded after each one.
        String[] hiddenNames = this.workBookModel.getAllHideSheetName();
        for (String name : hiddenNames) {
            this.setUnHideSheet(name);
        }
    }

    public void addSheet() {
        // Appends a sheet, unless the book is protected, and makes the workbook's first selected
        // index the active sheet.
        if (this.isBookProtected()) {
            return;
        }
        this.stopAllEdits();
        this.workBookModel.addSheet();
        int[] selected = this.workBookModel.getSelectSheetsIndex();
        this.sheetView.setSelectSheets(selected);
        this.sheetsModel.selectSheet(selected[0]);
        this.selectSheetById(selected[0]);
    }

    public String[] getAllHideSheetName() {
        return this.workBookModel.getAllHideSheetName();
    }

    /**
     * The name under which the book keeps the sheet named name: the book's own spelling of it,
     * or name itself when the book has no such sheet.
     */
    // choice: sheet names are looked up as the book does (getSheet(String)); the stored name wins.
    public String resolveSheetName(String name) {
        if (name == null || this.workBookModel == null) {
            return name;
        }
        emo.book.model.SheetView sheet = this.workBookModel.getSheet(name);
        return sheet != null && sheet.getName() != null ? sheet.getName() : name;
    }

    public View getEditor() {
        return this.sheetNameEditor;
    }

    public int[] getOldSelect() {
        return this.selectedSheets;
    }

    @Override
    public SheetSelection getSheetsModel() {
        return this.sheetsModel;
    }

    public String[] getSheetsName() {
        // Labels of shown sheets only, in tab order; the array is first sized for all sheets and
        // then trimmed to the count found.
        String[] names = new String[this.sheetCount];
        int count = 0;

        for (int i = 0; i < this.sheetCount; ++i) {
            if (!this.sheetProperties[i].getVisible()) {
                names[count] = this.sheetProperties[i].getLabel();
                ++count;
            }
        }

        String[] result = new String[count];
        System.arraycopy(names, 0, result, 0, count);
        return result;
    }

    public void deleteSelectedSheets() {
        // The progress dialog opens first; the deferred message 4368 removes the sheets and the
        // main-thread handler dismisses it.
        ProgressDialogUtil.Instance().showDialog(this.sheetView.getContext(), this.getContext().getString(R.string.a0000_waitingfordeletesheettable));
        DelayedSheetAction action = new DelayedSheetAction();
        action.setup(-1, false, false);
        action.start();
    }

    public void confirmDeleteSheets() {
        this.deleteSelectedSheets();
    }

    public void pasteSheet() {
        // Any clipboard text is cleared before the copy. The selected sheets are then copied
        // within the same workbook at the active position, and the control sheet id is selected
        // afterwards.
        ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService("clipboard");
        if (clipboard != null && clipboard.hasText()) {
            clipboard.setText(null);
        }
        this.stopAllEdits();
        int ctrlSheetId = this.workBookModel.getCtrlSheetID();
        Workbook workbook = this.workBookModel;
        SheetTransfer.transferSelectedSheets(workbook, workbook, this.selectedIndex);
        this.selectSheetById(ctrlSheetId);
    }

    public void resetScrollState() {
        int flags = this.touchFlags;
        int state = this.tabState;
        // Bit 2 of tabState is cleared but not read here.
        if ((state & 2) != 0) {
            this.tabState = state & ~2;
        }

        this.touchFlags = 0;
        // Ending a drag: the scroll is reset and the sheet is moved only when the drop position
        // differs from the active one.
        if ((flags & 2) != 0) {
            this.scrollOffset = 0;
            if (this.selectedIndex != this.pendingIndex) {
                this.moveSheet(this.pendingIndex);
            }

            this.invalidateTabArea();
            this.sheetView.refreshTabsLayout();
        } else {
            int first = this.computeFirstVisibleSheet();
            // After a drag to the left, if all tabs plus the new-sheet button and a 12-pixel gap
            // fit in the width, the tabs snap back unchanged; otherwise the bar advances at least
            // one tab.
            if (this.scrollOffset < 0) {
                this.scrollOffset = 0;
                if (this.getTabOffset(this.sheetCount) <= this.visibleWidth - this.newTabBitmap.getWidth() - 12) {
                    this.invalidateTabArea();
                    return;
                }

                if (first == this.firstSheetIndex) {
                    first++;
                }
            } else if (this.scrollOffset > 0) {
                // After a drag to the right, the snap-back is all that happens when the first
                // sheet is already the first tab.
                this.scrollOffset = 0;
                if (this.firstSheetIndex == 0) {
                    this.invalidateTabArea();
                    return;
                }
            }

            this.setFirstSheet(first);
            this.invalidateTabArea();
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getContext().getSystemService("input_method");
        if (inputManager != null) {
            // Flag 2 is HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly stays up.
            inputManager.hideSoftInputFromWindow(this.getWindowToken(), 2);
        }
    }

    public boolean isEditing() {
        return this.sheetNameEditor != null;
    }

    public void layoutEditor() {
        EditText editor = this.sheetNameEditor;
        if (this.editingSheet == null || editor == null) {
            return;
        }

        String text = editor.getText().toString();
        // The same text is laid out only once, because both text changes and onLayout call this
        // method.
        if (this.cachedSheetName != null && this.cachedSheetName.equals(text)) {
            return;
        }

        this.cachedSheetName = text;
        // Writing the text into the label makes getTabWidth measure the tab as typed.
        this.editingSheet.setLabel(text);
        int offset = this.getTabOffset(this.selectedIndex);
        int tabWidth = this.getTabWidth(this.editingSheet);
        // While the edited tab's right end overruns the width, the first tab moves forward one
        // shown sheet, but never past the edited tab itself.
        while (offset + tabWidth > this.visibleWidth && this.selectedIndex > this.firstSheetIndex) {
            this.setFirstSheet(this.findNextVisibleSheet(this.firstSheetIndex));
            offset = this.getTabOffset(this.selectedIndex);
        }

        if (this.isRightToLeft) {
            offset = this.getWidth() - offset - tabWidth;
        }

        // The editor sits 10 pixels past the 25-pixel lead and ends 50 pixels before the tab's
        // end: offset 200 and tabWidth 120 give left 235 and right 295.
        offset += 25;
        editor.layout(offset + 10, 1, offset + tabWidth + 10 - 60, SheetSizes.sheetBarHeight - 20);
        this.invalidateTabArea();
    }

    public boolean commitEdit() {
        return this.finishEdit(false);
    }

    @Override
    public void onClick(View view) {
        if (view == this.deleteButton) {
            this.deleteSelectedSheets();
        } else if (view == this.renameButton) {
            // Rename goes through the same checks as a double tap on the active tab.
            this.handleSheetTap(this.selectedIndex);
        } else if (view == this.copyButton) {
            // The copy button clears clipboard text and copies the selected sheets within the
            // workbook at the active position, without stopping edits as pasteSheet does.
            ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService("clipboard");
            if (clipboard != null && clipboard.hasText()) {
                clipboard.setText(null);
            }

            Workbook workbook = this.workBookModel;
            SheetTransfer.transferSelectedSheets(workbook, workbook, this.selectedIndex);
        }

        this.releaseInputLock();
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (!MainApp.getInstance().isEditView()) {
            return true;
        }

        // Right-to-left x is mirrored as in handleTouchUp.
        int x = (int) (this.isRightToLeft ? this.getWidth() - event.getX() - 1.0F : event.getX());
        if (x >= 0 && x <= this.visibleWidth) {
            this.tabState &= ~1;
            // An open rename must commit before the double-tapped tab is tested; a rejected name
            // ends the gesture here.
            return this.sheetNameEditor != null && !this.finishEdit(false) ? true : this.handleSheetTap(this.hitTestTab(x, (int) event.getY()));
        } else {
            return true;
        }
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        this.releaseInputLock();
        // The press message fires only after the long-press and tap timeouts have both passed
        // without a scroll or lift cancelling it.
        long uptime = event.getDownTime() + longPressTimeout + tapTimeout;
        this.postActionAt(2, (int) event.getX(), (int) event.getY(), uptime);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Tabs are drawn only when SystemConfig shows the tab bar; save and restore keep drawTabs
        // from changing the canvas state for later drawing.
        if (SystemConfig.isShowSheetTabBar) {
            canvas.save();
            this.drawTabs(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent move, float velocityX, float velocityY) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.tabBounds = new Rect(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        // The global rectangle lets the menu be placed in screen coordinates.
        this.getGlobalVisibleRect(this.tabBounds);

        // Width is not updated while the active sheet id is unknown to the workbook.
        if (this.workBookModel.getSheet(this.activeSheetId) == null) {
            return;
        }
        if (this.isLayoutReady) {
            // isLayoutReady is set in the constructor; when it is false, -1 makes setVisibleSheet
            // skip its work.
            this.visibleWidth = right - left;
        } else {
            this.visibleWidth = -1;
        }

        this.layoutEditor();
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        // Marks the gesture so the coming up event is not taken as a tap, and cancels the pending
        // press so a drag cannot start after scrolling begins.
        this.isScrolling = true;
        this.cancelAction(2);
        if ((2 & this.touchFlags) != 0) {
            this.handleScrollTouch((int) move.getX(), (int) move.getY());
        } else {
            // GestureDetector's distanceX is positive when the finger moves left, so scrollOffset
            // goes negative and the tabs shift left with the finger.
            this.scrollOffset = (int) (this.scrollOffset - distanceX);
            this.invalidateTabArea();
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        this.layoutEditor();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches are dropped while the sheet view is flinging.
        if (this.sheetView.getEventProcessor().isFlinging()) {
            return true;
        }
        // ACTION_UP is handled here before the detector sees it, and its return value is not used.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.handleTouchUp(event);
        }

        return this.gestureDetector.onTouchEvent(event);
    }

    public void setActiveSheet(int index) {
        // Activation is deferred and keeps the selection when the sheet is already in it.
        this.onTabSelected(index, true, true, true);
    }

    public void setActiveSheet(String name) {
        // The first tab whose label matches exactly is scrolled into view and activated; an
        // unknown name does nothing.
        for (int i = 0; i < this.sheetCount; ++i) {
            if (name.equals(this.sheetProperties[i].getLabel())) {
                this.setVisibleSheet(i);
                this.setActiveSheet(i);
                return;
            }
        }
    }

    public void setFormulaActiveSheet(Sheet sheet) {
        if (sheet == null || sheet.isSpecialSheet()) {
            return;
        }

        int sheetId = sheet.getSheetId();
        int index;
        // Starting from the sheet's position, walks left past hidden sheets; the range below still
        // uses the given sheet's own id.
        for (index = this.workBookModel.getSheetIndex(sheetId); index >= 0 && this.sheetProperties[index].getVisible(); --index) {
        }
        if (index < 0) {
            return;
        }

        int length = this.selectedSheets.length;
        boolean missing = true;
        for (int i = length - 1; i >= 0; i--) {
            if (this.selectedSheets[i] == index) {
                missing = false;
                break;
            }
        }

        int[] newSelection;
        if (missing) {
            newSelection = new int[length + 1];
            System.arraycopy(this.selectedSheets, 0, newSelection, 0, length);
            newSelection[length] = index;
        } else {
            newSelection = new int[length];
            System.arraycopy(this.selectedSheets, 0, newSelection, 0, length);
        }
        int[] range = {sheetId, sheetId};
        this.setVisibleSheet(index);
        this.sheetsModel.selectSheet(index);
        this.sheetView.applyRange(newSelection, range);
        this.refreshSheetState();
    }

    public void setNextActiveSheet(boolean activate) {
        // Moves to the next shown sheet. With activate set it is activated; otherwise it becomes a
        // formula reference, stepping one further past a special sheet and clamping at the last
        // index.
        for (int i = this.selectedIndex + 1; i < this.sheetCount; ++i) {
            if (!this.sheetProperties[i].getVisible()) {
                if (activate) {
                    this.onTabSelected(i, true, true, true);
                    this.setVisibleSheet(i);
                } else {
                    Sheet sheet = this.workBookModel.getSheetFromIndex(i);
                    if (sheet != null && sheet.isSpecialSheet()) {
                        i++;
                    }
                    this.setFormulaActiveSheet(i >= this.sheetCount ? this.sheetCount - 1 : i);
                }
                return;
            }
        }
    }

    public void setNextShiftActiveSheet(boolean activate) {
        // Nothing happens at the last sheet, or while cell editing refuses to stop outside formula
        // mode.
        if (this.selectedIndex == this.sheetCount - 1) {
            return;
        }
        if (!this.sheetView.getSsMainControl().isLocked() && !this.sheetView.stopEditing()) {
            return;
        }

        // When every shown sheet is already selected, shift-next collapses the selection to the
        // next shown sheet, or to the active sheet if there is none.
        if (this.allSheetsHidden()) {
            int target = this.selectedIndex;
            for (int i = target + 1; i < this.sheetCount; ++i) {
                if (!this.sheetProperties[i].getVisible()) {
                    target = i;
                    break;
                }
            }

            if (activate) {
                int[] selection = {target};
                this.sheetView.setSelectSheets(selection);
                this.setVisibleSheet(selection[0]);
                this.sheetsModel.selectSheet(selection[0]);
            } else {
                this.setFormulaActiveSheet(target);
            }
            return;
        }

        // Otherwise the next shown sheet is added to the selection, taking its select vector, if
        // it is not already in it, and is then made active and scrolled into view.
        for (int i = this.selectedIndex + 1; i < this.sheetCount; ++i) {
            if (!this.sheetProperties[i].getVisible()) {
                if (activate) {
                    if (!this.isSheetSelected(i)) {
                        int[] current = this.sheetsModel.getSelectedSheetIndexes();
                        int length = current.length;
                        int[] extended = new int[length + 1];
                        System.arraycopy(current, 0, extended, 0, length);
                        extended[length] = i;
                        this.sheetView.setSelectVector(this.workBookModel.getSheetFromIndex(i).getSelectVector());
                        this.sheetView.setSelectSheets(extended);
                    }

                    this.setVisibleSheet(i);
                    this.sheetsModel.selectSheet(i);
                } else {
                    this.setFormulaActiveSheet(i);
                }
                return;
            }
        }
    }

    public void setPreShiftActiveSheet(boolean activate) {
        // Mirror of setNextShiftActiveSheet, moving towards index 0.
        if (this.selectedIndex == 0) {
            return;
        }
        if (!this.sheetView.getSsMainControl().isLocked() && !this.sheetView.stopEditing()) {
            return;
        }

        if (this.allSheetsHidden()) {
            int target = this.selectedIndex;
            for (int i = target; i >= 1; --i) {
                if (!this.sheetProperties[i - 1].getVisible()) {
                    target = i - 1;
                    break;
                }
            }

            if (activate) {
                int[] selection = {target};
                this.sheetView.setSelectSheets(selection);
                this.setVisibleSheet(selection[0]);
                this.sheetsModel.selectSheet(selection[0]);
            } else {
                this.setFormulaActiveSheet(target);
            }
            return;
        }

        for (int i = this.selectedIndex; i >= 1; --i) {
            int previous = i - 1;
            if (!this.sheetProperties[previous].getVisible()) {
                if (activate) {
                    if (!this.isSheetSelected(previous)) {
                        int[] current = this.sheetsModel.getSelectedSheetIndexes();
                        int length = current.length;
                        int[] extended = new int[length + 1];
                        System.arraycopy(current, 0, extended, 0, length);
                        extended[length] = previous;
                        this.sheetView.setSelectVector(this.workBookModel.getSheetFromIndex(previous).getSelectVector());
                        this.sheetView.setSelectSheets(extended);
                    }

                    this.setVisibleSheet(previous);
                    // Here the previous sheet is activated through the deferred setActiveSheet
                    // path rather than directly through the selection model.
                    this.setActiveSheet(previous);
                } else {
                    this.setFormulaActiveSheet(previous);
                }
                return;
            }
        }
    }

    public void setPreviousActiveSheet(boolean activate) {
        // Moves to the previous shown sheet. In formula mode it steps one further back past a
        // special sheet and clamps at 0.
        for (int i = this.selectedIndex; i > 0; --i) {
            int previous = i - 1;
            if (!this.sheetProperties[previous].getVisible()) {
                if (activate) {
                    this.onTabSelected(previous, true, true, true);
                    this.setVisibleSheet(previous);
                } else {
                    Sheet sheet = this.workBookModel.getSheetFromIndex(previous);
                    if (sheet != null && sheet.isSpecialSheet()) {
                        previous--;
                    }
                    this.setFormulaActiveSheet(previous < 0 ? 0 : previous);
                }
                return;
            }
        }
    }

    public void setRatio(double ratio) {
        // Zero and negative ratios are ignored; the value is passed to the model and a redraw is
        // posted from any thread.
        if (ratio <= 0.0D) {
            return;
        }

        this.ratio = ratio;
        this.sheetView.getModel().setRatio(this.ratio);
        this.postInvalidate();
    }

    /**
     * Toggles index in the selection and makes it the selected index: with selection {0, 2}, index
     * 2 gives {0} and index 1 gives {0, 2, 1}.
     */
    public void setSelectSheet(int index) {
        this.selectedIndex = index;
        int[] selected = this.sheetsModel.getSelectedSheetIndexes();
        int length = selected.length;
        boolean found = false;
        int position = 0;

        while (position < length) {
            if (index == selected[position]) {
                found = true;
                break;
            }
            ++position;
        }

        int[] newSelection;
        if (found) {
            newSelection = new int[length - 1];
            System.arraycopy(selected, 0, newSelection, 0, position);
            System.arraycopy(selected, position + 1, newSelection, position, length - position - 1);
        } else {
            newSelection = new int[length + 1];
            System.arraycopy(selected, 0, newSelection, 0, length);
            newSelection[length] = index;
        }

        this.sheetView.setSelectSheets(newSelection);
        this.setVisibleSheet(index);
        this.refreshSheetState();
    }

    public void setSelectSheet(String name) {
        Sheet sheet = this.workBookModel.getSheet(name);
        if (sheet != null) {
            int index = this.workBookModel.getSheetIndex(sheet.getSheetId());
            boolean formulaMode = this.workBookModel.getSsMainControl().isLocked();
            // The named sheet is activated normally, or added as a formula reference. When the
            // formula is being selected, the first formula token on the active sheet sets the
            // selection range; otherwise the range is cleared.
            if (formulaMode || this.sheetView.stopEditing()) {
                if (!formulaMode) {
                    this.sheetView.setActiveSheet(index);
                } else {
                    this.setFormulaActiveSheet(index);
                    if (this.sheetView.isFormulaSelecting()) {
                        FormulaToken[] tokens = sheet.getFormulaTokens(this.sheetView.getCurrentSelectRange());
                        if (tokens != null && tokens.length > 0 && tokens[0].getSheetId() == this.sheetView.getActiveSheet().getSheetId()) {
                            this.sheetView.getSelectRange().setSelection(tokens[0].indexA, tokens[0].indexB, tokens[0].indexC, tokens[0].indexD, true);
                        } else {
                            this.sheetView.getSelectRange().clearSelection();
                        }

                        YozoApplication.getInstance().performActionEvent(398, this.sheetView.getActiveSheet().getSheetKey());
                    }
                }

                this.invalidate();
            }
        }
    }

    public void setSelectSheets(int[] indexes) {
        // Null or empty arrays are ignored. In formula mode only the selection model changes, so
        // selectedSheets keeps the selection from before formula mode.
        if (indexes != null && indexes.length != 0) {
            if (!this.workBookModel.getSsMainControl().isLocked()) {
                this.selectedSheets = indexes;
            }
            this.sheetsModel.setSelectedSheets(indexes);
        }
    }

    public void setUnHideSheet(String name) {
        // After the sheet is shown again, the first selected index becomes the active sheet.
        this.workBookModel.setSheetUnhide(name);
        int[] selected = this.workBookModel.getSelectSheetsIndex();
        this.sheetView.setSelectSheets(selected);
        this.sheetsModel.selectSheet(selected[0]);
    }

    // 调整第一个显示的 tab，使 index 对应的 sheet 可见
    public void setVisibleSheet(int index) {
        // Picks a first tab such that tabs from it through index fit in visibleWidth; an index
        // before the current first tab simply becomes the first tab.
        if (this.visibleWidth < 0) {
            return;
        }
        int first = this.firstSheetIndex;
        if (index >= first) {
            if (this.sheetView != null && this.isLayoutReady) {
                if (first < 0) {
                    first = 0;
                }
                // Adds up strides from the current first tab to index, counting the new-sheet
                // button when the last sheet is reached. If the total exceeds the width, the start
                // moves forward one shown sheet and the sum starts again; once index is reached or
                // no later sheet is shown, the current start is used.
                int usedWidth = this.getTabWidth(this.sheetProperties[first]) + 25;
                while (true) {
                    usedWidth += 12;
                    int start = first;
                    while (true) {
                        if (first < index) {
                            int next = this.findNextVisibleSheet(first);
                            if (next <= index && next < this.sheetCount && next != first) {
                                usedWidth += this.getTabWidth(this.sheetProperties[next]) + 25 + 12;
                                if (next + 1 == this.sheetCount) {
                                    usedWidth += this.newTabBitmap.getWidth() + 12;
                                }
                                if (usedWidth > this.visibleWidth) {
                                    first = this.findNextVisibleSheet(start);
                                    usedWidth = this.getTabWidth(this.sheetProperties[first]) + 25;
                                    break;
                                }
                                first = next;
                                continue;
                            }
                        }
                        this.setFirstSheet(start);
                        return;
                    }
                }
            }
            index = first;
        }
        this.setFirstSheet(index);
    }

    /**
     * Waits 100 ms on its own thread and then posts one message to a main-looper handler. Index -1
     * means the selected sheets are deleted; any other index is activated.
     */
    private class DelayedSheetAction extends Thread {
        int sheetIndex;
        boolean keepSelection;
        boolean makeVisible;
        ActionHandler handler;

        public void setup(int index, boolean keepSelection, boolean makeVisible) {
            this.sheetIndex = index;
            this.keepSelection = keepSelection;
            this.makeVisible = makeVisible;

            // The handler is bound to the main looper, so its work runs on the UI thread whichever
            // thread calls setup.
            this.handler = new ActionHandler();
        }

        @Override
        public void run() {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Message message = this.handler.obtainMessage();
            message.what = 290;
            // -1 表示删除选中的 sheet
            if (this.sheetIndex == -1) {
                message.what = 4368;
            }

            this.handler.sendMessage(message);
        }

        private class ActionHandler extends Handler {
            public ActionHandler() {
                super(Looper.getMainLooper());
            }

            @Override
            public void handleMessage(Message message) {
                MainApp app = MainApp.getInstance();
                // Work is skipped once the app is being disposed, and in that case the progress
                // dialog is not dismissed.
                if (app != null && !app.willDispose()) {
                    int what = message.what;
                    if (what != 290) {
                        if (what == 4368) {
                            // Only a removal the workbook reports as done reloads the selection,
                            // scrolls to the active tab and sends event 533.
                            boolean removed = SheetTabBar.this.workBookModel.removeSheet();
                            if (removed) {
                                int[] selected = SheetTabBar.this.workBookModel.getSelectSheetsIndex(SheetTabBar.this.workBookModel.getActiveViewID());
                                SheetTabBar.this.sheetView.setSelectSheets(selected);
                                SheetTabBar.this.setVisibleSheet(SheetTabBar.this.selectedIndex);
                                SheetTabBar.this.sheetsModel.selectSheet(selected[0]);
                                MainApp.getInstance().actionEvent(533, removed);
                            }
                        }
                    } else {
                        MainApp.getInstance().packSolidObject(false);
                        SheetTabBar.this.activateSheet(DelayedSheetAction.this.sheetIndex, DelayedSheetAction.this.keepSelection, DelayedSheetAction.this.makeVisible);
                        SheetTabBar.this.sheetView.postInvalidate();
                    }

                    // Dismissed for both kinds of message, closing the dialog opened by
                    // deleteSelectedSheets.
                    ProgressDialogUtil.Instance().dismissDlg();
                    super.handleMessage(message);
                }
            }
        }
    }

    private class SheetTabHandler extends Handler {
        SheetTabHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // Only message 2, the delayed press, is expected; any other code throws.
            if (message.what != 2) {
                throw new RuntimeException("Unknown message " + message);
            } else {
                SheetTabBar.this.onTabPressed(message.arg1, message.arg2);
            }
        }
    }

    /**
     * Whether the workbook shows its sheet tabs (the book's sheet-tab flag, which SheetView's
     * content height also reads as the tab bar being shown).
     */
    public boolean isTabBarVisible() {
        // choice: the workbook's sheet-tab flag, as SheetView.getContentHeight names it tabBarVisible
        return this.workBookModel.getSheetTabFlag();
    }
}
