package emo.ss.embed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;

import com.android.a.a.ae;
import com.android.a.a.e.w;

import emo.app.ScreenScale;
import emo.book.model.CellAttribute;
import emo.book.model.EventHandler;
import emo.book.model.FunctionHandler;
import emo.book.model.IndexListener;
import emo.book.model.PivotModel;
import emo.book.model.RegionViewFactory;
import emo.book.model.Sheet;
import emo.book.model.SheetChangeListener;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.value.SpecialValue;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.settings.AppSettings;
import emo.main.ScaleCacheSS;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.actions.SheetActions;
import emo.ss.beans.arrays.FormulaTracer;
import emo.ss.beans.header.SelectionBox;
import emo.ss.beans.selection.CellSelector;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.beans.tabbar.TabBar;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.drawing.DrawingContainer;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.formula.FormulaFormatter;
import emo.ss.explain.CellGrid;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.render.SheetPainter;
import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.style.TextStyle;
import java.util.Vector;

/**
 * Spreadsheet view: draws the cells and handles user input.
 */
public class SheetView extends AbsoluteLayout
        implements View.OnFocusChangeListener, View.OnHoverListener, View.OnKeyListener,
        View.OnTouchListener, w, Disposable, EventHandler, PivotModel, SheetChangeListener, IndexListener,
        FunctionHandler, emo.simpletext.control.TextDocumentListener, emo.ss.beans.selection.SelectionListener,
        Runnable {
    /**
     * This flag is shared by all instances and starts false.
     */
    private static boolean modeFlagStatic = false;

    class RefreshCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 12345 is handled here. Returning false leaves every other message to
            // the handler.
            if (msg.what == 12345) {
                // The pending pixel offsets x and y become a column and row, are scrolled to, and
                // are cleared, all under the view's lock.
                synchronized (SheetView.this) {
                    dataChanged = true;
                    mPendingColumn = scrollController.columnAt(x);
                    pendingRow = scrollController.rowAt(y);
                    scrollController.scrollToCell(mPendingColumn, pendingRow);
                    x = 0;
                    y = 0;
                }
                boolean receiver = false;
                // msg.obj is optional. When present it must be a Boolean, and a missing one means
                // false.
                if(msg.obj != null) {
                    receiver = ((Boolean) msg.obj).booleanValue();
                }
                // The redraw runs outside the lock. The pending cell and scroll state are reset
                // only after it returns.
                redrawAsync(receiver);
                synchronized (SheetView.this) {
                    mPendingColumn = 0;
                    pendingRow = 0;
                    resetScrollState();
                }
                dataChanged = true;
                // postInvalidate, unlike invalidate, may be called from any thread.
                postInvalidate();
                return true;
            } else {
                return false;
            }
        }
    }

    private class MessageHandler extends Handler {
        MessageHandler() {

        }

        @Override
        public void handleMessage(Message msg) {
            // obj must hold an Integer, and arg1 and arg2 are passed through. Any what other than
            // 1 or 2 throws.
            switch (msg.what) {
                case 1:
                    onPostedAction(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    break;
                case 2:
                    onPostedUpdate(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    private Scroller scroller2;
    private boolean chartActive;
    private int lastScrollY;
    private int lastScrollX;
    private ObjectLayout sheetModel;
    /**
     * Being static, this cache is shared by every view.
     */
    private static SparseIntArray indexCache;
    private SheetLayout chartHost;
    private CellAttribute scrollController2;
    public Drawable leftHandleDrawable;
    public Drawable rightHandleDrawable;
    private ScaleCacheSS scaleCache;
    private Canvas bufferCanvas;//画布
    private FontGraphics fontGraphics;
    private SheetPainter cellRenderer;//单元格绘制
    private FormulaTracer auditingListener;
    private TabBar tabBar;
    private SelectionBox cellEditorState;
    private SelectionManager selectRange;
    private CellSelector cellCursor;
    private Sheet layoutHelper;
    private SheetDrawView borderDrawer;
    private SheetTouchHandler scrollController;
    private MessageHandler mMessageHandler;
    private int containerType;
    private Workbook workbook;
    private int activeSheetIndex2;
    private Sheet activeSheet;
    protected CellGrid cellGrid;

    /**
     * Returns the static mode flag.
     * @return the flag's current value
     */
    public static boolean isEnabled() {
        return modeFlagStatic;
    }

    private int lastFullyVisibleRow(int region) {
        int lastRow = lastVisibleRow(region);
        // A row whose bottom passes the view height is only partly shown, so the row before it is
        // returned. A row at 580, 30 high, in a 600-pixel view reaches 610 > 600 and gives lastRow
        // - 1.
        return getRowY(region, lastRow, true) + getRowHeight(lastRow) > getViewHeight() ? lastRow - 1 : lastRow;
    }

    private int lastFullyVisibleColumn(int region) {
        int lastCol = lastVisibleColumn(region);
        // The same rule applies to columns against the view width.
        return getColumnX(region, lastCol, true) + getColumnWidth(lastCol) > getViewWidth() ? lastCol - 1 : lastCol;
    }

    private static int quadruple(int value) {
        return value * 4;
    }

    public static float scale(float value) {
        return value * ScreenScale.factor;
    }

    // Draws the bitmap split at (deltaX, deltaY) with its four parts moved to the opposite corners.
    public static void drawWrappedBitmap(Canvas canvas, Bitmap bitmap, Rect clipRect, int deltaX, int deltaY) {
        Rect src = new Rect();
        Rect dst = new Rect();
        int width = clipRect.width();
        int height = clipRect.height();

        // With clip (0,0,100,80) and delta (30,20), the 70x60 lower-right part goes to (0,0) and
        // the 30x60 lower-left part to the top right. The 70x20 upper-right part goes to the
        // bottom left and the 30x20 upper-left part to the bottom right. Destinations start at
        // (0,0), not at the clip origin.
        src.left = clipRect.left + deltaX;
        src.top = clipRect.top + deltaY;
        src.right = clipRect.right;
        src.bottom = clipRect.bottom;
        // A zero delta leaves some parts empty, and those are skipped.
        if (!src.isEmpty()) {
            dst.left = 0;
            dst.top = 0;
            dst.right = dst.left + src.width();
            dst.bottom = dst.top + src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }

        src.left = clipRect.left;
        src.top = clipRect.top + deltaY;
        src.right = clipRect.left + deltaX;
        src.bottom = clipRect.bottom;
        if (!src.isEmpty()) {
            dst.right = width;
            dst.top = 0;
            dst.left = dst.right - src.width();
            dst.bottom = dst.top + src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }

        src.left = clipRect.left + deltaX;
        src.top = clipRect.top;
        src.right = clipRect.right;
        src.bottom = clipRect.top + deltaY;
        if (!src.isEmpty()) {
            dst.left = 0;
            dst.bottom = height;
            dst.right = dst.left + src.width();
            dst.top = dst.bottom - src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }

        src.left = clipRect.left;
        src.top = clipRect.top;
        src.right = clipRect.left + deltaX;
        src.bottom = clipRect.top + deltaY;
        if (!src.isEmpty()) {
            dst.right = width;
            dst.bottom = height;
            dst.left = dst.right - src.width();
            dst.top = dst.bottom - src.height();
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }

    private void addNamedView(View view, String name) {
        super.addView(view);
        chartHost.putView(name, view);
    }

    private void drawClippedCells(FontGraphics gc, Rect viewRect, int contentWidth, int contentHeight,
                                  int deltaX, int deltaY, int flags) {
        Canvas canvas = gc.getCanvas();
        canvas.save();
        canvas.clipRect(viewRect);
        // The origin moves to the view rect, then back by the content size and scroll delta, so
        // content coordinates fall inside the clip. restore undoes all three moves.
        canvas.translate(viewRect.left, viewRect.top);
        canvas.translate(-contentWidth, -contentHeight);
        canvas.translate(-deltaX, -deltaY);
        // The cursor overlay is drawn only while no chart is active, but selections are always
        // drawn.
        if (!chartActive) {
            cellCursor.setViewBounds(contentWidth + deltaX, contentHeight + deltaY, viewRect.width(), viewRect.height(), flags);
            cellCursor.drawSelectionOverlay(gc);
        }
        selectRange.drawSelections(gc);
        canvas.restore();
    }

    private int measureColumn(int column) {
        int colmax = 0;
        // The argument is read as bit flags. With neither the 1 nor the 4 bit set, only region 0
        // counts; otherwise the larger last row of regions 0 and 2 is used. A larger extended row
        // from the sheet then wins.
        if ((column & 5) == 0) {
            colmax = lastVisibleRow(0);
            int newcolmax = this.activeSheet.getExtendedRow(colmax);
            if (newcolmax > colmax) {
                colmax = newcolmax;
            }
        } else {
            colmax = lastVisibleRow(0);
            int tmpcolmax = lastVisibleRow(2);
            colmax = colmax > tmpcolmax ? colmax : tmpcolmax;
            int newcolmax = this.activeSheet.getExtendedRow(colmax);
            if (newcolmax > colmax) {
                colmax = newcolmax;
            }
        }
        return colmax;
    }

    private Rect getCellRect(int tag) {
        // This returns null when the region is absent. The Rect holds cell indices, not pixels:
        // start column, start row, the column under the region's last pixel and the last visible
        // row.
        RegionSettings region = (RegionSettings) this.sheetModel.getRegion(tag);
        if(region == null) {
            return null;
        }
        int x = region.getOriginX();
        int width = getRegionRight(tag, false) - x;
        int bottom = lastVisibleRow(tag);
        int right = columnAtPixelX(tag | 0x20 | 0x10, x + width - 1, false);
        return new Rect(region.getStartColumn(), region.getStartRow(), right, bottom);
    }

    private int ensureCellVisible(ObjectLayout model, int row, int col) {
        int splitY = lastVisibleRow(2);
        int activeRow = getActiveSheet().getFreezeRow();
        int splitWidth = lastVisibleColumn(0);
        // This acts only when region 2 has a visible row and region 0 a visible column. Both paths
        // return 0.
        if(splitY > 0 && splitWidth > 0) {
            RegionSettings region0 = (RegionSettings) model.getRegion(0);
            RegionSettings region2 = (RegionSettings) model.getRegion(2);
            int row2 = region2.getStartRow();
            measureColumn(model.getRegionFlags());
            Rect cellRect = getCellRect(0);
            if(cellRect != null) {
                splitWidth = cellRect.right;
            }
            // A row above region 2's first row scrolls by its Y less region 2's origin Y. row2
            // must be positive and under the model's row limit.
            if(row < row2 && row2 > 0 && row2 < model.getRowLimit()) {
                int deltaY = region2.getOriginY();
                scrollByOffset(0, getRowY(2, row, false) - deltaY);
            } else if(row >= splitY) {
                int deltaY = region2.getOriginY();
                // endY is the model height less the distance from the model's y to the split.
                int endY = model.getHeight() - (getSplitY() - model.getY());
                ae rect2 = getCellBounds(2, row, 1, false);
                int deltaHeight;
                // When rect2.d exceeds endY, only rect2.b sets the scroll amount. Otherwise the
                // amount is rect2.b + rect2.d beyond endY.
                if(rect2.d > endY) {
                    deltaHeight = rect2.b - deltaY;
                } else {
                    deltaHeight = rect2.b + rect2.d - deltaY - endY;
                }
                int startY = deltaY;
                // deltaHeight is rounded up to whole row heights, walking from region 2's first
                // row, so the scroll ends on a row boundary. With 20-pixel rows and deltaHeight 45
                // it walks three rows and scrolls 60. Row index 1048575 stops the walk.
                for(row = row2; deltaHeight > 0 && row < 1048575; ++row) {
                    int rowHeight = getRowHeight(row);
                    deltaHeight -= rowHeight;
                    deltaY += rowHeight;
                }
                scrollByOffset(0, deltaY - startY);
            }
            int splitX;
            int offsetX;
            if(row >= activeRow && row < row2) {
                offsetX = region2.getOriginY() + this.getOffsetY();
                scrollByOffset(0, getRowY(2, row, false) - offsetX);
            }
            int startCol = region0.getStartColumn();
            // A column at or left of region 0's first column scrolls back to it. The offset
            // includes getOffsetX.
            if(col <= startCol && startCol >= 0) {
                offsetX = region0.getOriginX() + this.getOffsetX();
                scrollByOffset(getColumnX(0, col, false) - offsetX, 0);
            } else if(col >= splitWidth) {
                offsetX = region0.getOriginX();
                int startX = offsetX;
                splitX = model.getWidth();
                ae rect2 = getCellBounds(0, 1, col, false);
                int deltaWidth;
                if(rect2.c > splitX) {
                    deltaWidth = rect2.a - offsetX;
                } else {
                    deltaWidth = rect2.a + rect2.c - offsetX - splitX;
                }
                // Columns are rounded the same way, walking whole column widths from region 0's
                // first column and stopping at index 16383.
                for(int col2 = startCol; deltaWidth > 0 && col2 < 16383; ++col2) {
                    int colWidth = getColumnWidth(col2);
                    deltaWidth -= colWidth;
                    offsetX += colWidth;
                }
                scrollByOffset(offsetX - startX, 0);
            }
            return 0;
        } else {
            return 0;
        }
    }

    private int ensureCellVisibleInFrozen(ObjectLayout model, int row, int col, int frozenRowEndRow, int frozenRowEndCol) {
        int lastRow = lastVisibleRow(3);
        int x = lastVisibleColumn(3);
        // Nothing happens unless region 3 shows at least one row and one column. Both paths return
        // 0.
        if (lastRow > 0 && x > 0) {
            RegionSettings region1 = (RegionSettings) model.getRegion(1);
            RegionSettings region2 = (RegionSettings) model.getRegion(2);
            RegionSettings region3 = (RegionSettings) model.getRegion(3);
            int frozenRowBeginRow = region3.getStartRow();
            int frozenRowBeginCol = region3.getStartColumn();
            Rect cellRect = this.getCellRect(3);

            if (cellRect != null) {
                x = cellRect.right;
            }
            measureColumn(model.getRegionFlags());

            // A row from frozenRowEndRow up to region 3's first row is scrolled to directly. A row
            // at or past the last visible row scrolls forward by the amount computed below.
            if (row >= frozenRowEndRow && row < frozenRowBeginRow) {
                int startY = region2.getOriginY() + this.getOffsetY();
                scrollByOffset(0, getRowY(2, row, false) - startY);
            } else if (row >= lastRow) {
                int startY = region2.getOriginY();
                int baseY = startY;
                int endY = model.getHeight() - (getSplitY() - model.getY());
                ae rect2 = getCellBounds(2, row, 1, false);

                int offsetY;
                if (rect2.d > endY) {
                    offsetY = rect2.b - startY;
                } else {
                    offsetY = rect2.b + rect2.d - startY - endY;
                }
                // Whole row heights are added from region 3's first row until offsetY is covered,
                // so the scroll lands on a row boundary. Row 1048575 stops the walk.
                while(offsetY > 0 && frozenRowBeginRow < 1048575) {
                    int rowHeight = getRowHeight(frozenRowBeginRow);
                    offsetY -= rowHeight;
                    startY += rowHeight;
                    ++frozenRowBeginRow;
                }
                scrollByOffset(0, startY - baseY);
            }

            if (col >= frozenRowEndCol && col < frozenRowBeginCol) {
                int startX = region1.getOriginX() + this.getOffsetX();
                scrollByOffset(getColumnX(1, col, false) - startX, 0);
            } else if (col >= x) {
                int startX = region1.getOriginX();
                int baseX = startX;
                int endX = model.getWidth() - (getSplitX() - model.getX());
                ae rect2 = getCellBounds(1, 1, col, false);
                int offsetX;
                if (rect2.c > endX) {
                    offsetX = rect2.a - startX;
                } else {
                    offsetX = rect2.a + rect2.c - startX - endX;
                }

                // Columns are rounded the same way from region 3's first column, stopping at index
                // 16383.
                while(offsetX > 0 && frozenRowBeginCol < 16383) {
                    int w = getColumnWidth(frozenRowBeginCol);
                    offsetX -= w;
                    startX += w;
                    ++frozenRowBeginCol;
                }
                scrollByOffset(startX - baseX, 0);
            }
            return 0;
        } else {
            return 0;
        }
    }

    private View createRegionView(RegionViewFactory factory, Object key, int x, int y, ae bounds, boolean isOfficeUI) {
        // SpecialValue keys get no view and return null.
        if (key != null && key instanceof SpecialValue) {
            return null;
        } else {
            return factory.createView(this, key, isOfficeUI, this.getActiveRegionViewID(), x, y, bounds);
        }
    }

    private RegionViewFactory getViewFactory(Object key) {
        Class<?> sourceClass;
        // Only PictureObject keys use the picture service. Every other key, null included, uses
        // the cell editor's.
        if (key instanceof PictureObject) {
            sourceClass = PictureObject.class;
        } else {
            sourceClass = SheetCellEditor.class;
        }

        return SheetLayoutUtil.getServiceForClass(this, sourceClass, activeSheet);
    }

    /**
     * Builds the text shown for a cell value.
     * @param workbook
     * @param sheet
     * @param row
     * @param col
     * @param value
     * @param style
     * @param exportDisplay
     * @return the cell text, never null
     */
    public static String formatCellText(Workbook workbook, Sheet sheet, int row, int col, Object value, TextStyle style, boolean exportDisplay) {
        Object cellValue = value;
        if (value == null) {
            return "";
        } else if (value instanceof ValueWrapper
                && workbook.isCellLockOrHidden(sheet, row, col, 1, 1) != 2) {
            ValueWrapper formula = (ValueWrapper) value;
            String formulaText = FormulaFormatter.formatFormula(formula, sheet, row, col);
            // For formula type 2 with exportDisplay, the first and last characters are dropped, so
            // "xabcy" becomes "abc". Text of two characters or fewer, or null, is returned as is.
            return formula.getFormulaType() == 2 && exportDisplay && formulaText != null && formulaText.length() > 2
                    ? formulaText.substring(1, formulaText.length() - 1) : formulaText;
        } else if (value instanceof SpecialValue) {
            return ((SpecialValue) value).getText();
        } else if (value instanceof PictureObject) {
            return ((PictureObject) value).getDisplayText();
        } else if (value instanceof DoorRecord) {
            DoorRecord doorRecord = (DoorRecord) value;
            String tempValue = doorRecord.toText(workbook.getParent());
            return tempValue;
        } else if (value instanceof Boolean) {
            // This gives "TRUE" or "FALSE".
            return value.toString().toUpperCase();
        } else if (value instanceof ChartObject) {
            return "";
        } else {
            String textString = "";
            // Rich text is replaced by its plain text before any format applies. Without a style
            // the category is 0 and the format code is empty.
            if(value instanceof ComposeElement) {
                ComposeElement element = (ComposeElement)value;
                cellValue = CellTextUtil.getElementText(sheet.getDocument(), element);
            }

            int category;
            if(style != null) {
                category = style.category;
                if(style.hasFormatCode) {
                    textString = style.formatCode;
                }
            } else {
                category = 0;
            }

            String text = null;
            int type;
            if(cellValue instanceof ValueWrapper) {
                ValueWrapper formula = (ValueWrapper)cellValue;
                // Formula types 0 and 1 return the formula text unless the status is 2. Then a
                // numeric result goes on to number formatting, and any other result returns the
                // formula's toString().
                if(formula.getFormulaType() == 1 || formula.getFormulaType() == 0) {
                    if(workbook.isCellLockOrHidden(sheet, row, col, 1, 1) != 2) {
                        text = FormulaFormatter.formatFormula(formula, sheet, row, col);
                        return text;
                    }

                    cellValue = formula.getValue();
                    if(!(cellValue instanceof Number)) {
                        text = formula.toString();
                        return text;
                    }
                }

                type = 3;
            } else {
                type = -1;
            }

            // Type codes are 0 for Double, 1 for Long, 2 for String, 3 for a formula wrapper and
            // -1 for anything else. A Double replaces the 3 set above, while other numbers keep 3
            // and skip number formatting.
            if(cellValue instanceof Double) {
                type = 0;
            }

            if(cellValue instanceof Long) {
                type = 1;
            } else if(cellValue instanceof String) {
                type = 2;
            } else if(cellValue instanceof ValueWrapper) {
                type = 3;
            }

			//如果格式分类是百分比并且值的类型数字类型并且值小于1或者
			//（格式分类不是百分比）并且值的类型不属于富文本
            if (category != 9 || category == 9 && type == 0 && ((Double) cellValue).doubleValue() < 1) {
                // Rich text and null skip formatting, and null ends as "".
                if (!(cellValue instanceof ComposeElement) && cellValue != null) {

                    boolean showAllText = AppSettings.isAllTextShown(workbook.getParent());

                    String trimmed;
                    int spaceIndex;
                    double val;
                    if (type == 0) {
                        val = ((Number)cellValue).doubleValue();
                        // 121 and 100 are the characters 'y' and 'd'. For category 5 values in [0,
                        // 1) whose format code holds either one, only the text after the first
                        // space is kept, so "ab cd" becomes "cd". With no space, or a space as the
                        // last character, the whole text stays.
                        if (category == 5 && val >= 0 && val < 1 && (textString.indexOf(121) != -1 || textString.indexOf(100) != -1)) {
                            text = FormatterFactory.formatWithCode(val, category, textString, showAllText);
                            spaceIndex = text.indexOf(32);
                            trimmed = text;
                            if (spaceIndex >= 0 && spaceIndex < text.length() - 1) {
                                trimmed = text.substring(spaceIndex + 1);
                            }

                            cellValue = trimmed;
                        } else {
                            cellValue = FormatterFactory.formatWithCode(val, category, textString, showAllText);
                        }
                    } else if (type == 1) {
                        val = ((Long)cellValue).doubleValue();
                        // A Long zero in category 5 gets the same trim after the first space,
                        // whatever the format code.
                        if (val == 0.0D && category == 5) {
                            text = FormatterFactory.formatWithCode(val, category, textString, showAllText);
                            spaceIndex = text.indexOf(32);
                            if (spaceIndex >= 0 && spaceIndex < text.length() - 1) {
                                trimmed = text.substring(spaceIndex + 1);
                            } else {
                                trimmed = text;
                            }

                            cellValue = trimmed;
                        } else {
                            cellValue = FormatterFactory.formatWithCode(val, category, textString, showAllText);
                        }
                    }
                }

                text = "";
                if (cellValue != null) {
                    if (cellValue instanceof String) {
                        text = (String)cellValue;
                    } else {
                        text = cellValue.toString();
                    }
                }

                // Quote-prefixed styles get a leading apostrophe, except for Long values.
                return style != null && style.quotePrefix && type != 1 ? "'" + text : text;
            } else {
                text = "";
                if (cellValue != null) {
                    if (cellValue instanceof String) {
                        text = (String)cellValue;
                    } else {
                        text = cellValue.toString();
                    }
                }

                return style != null && type != 1 && style.quotePrefix ? "'" + text : text;
            }
        }
    }

    private void mergeSelection(int selectionCount, CellRange[] selections, Vector<CellRange> mergeList, boolean isToposwap) {
        // Any two overlapping selections abort the call, so nothing is merged and the selection
        // stays. Every pair is checked, so the cost grows with the square of the count.
        for (int i = 0; i < selectionCount; ++i) {
            for (int j = i + 1; j < selectionCount; ++j) {
                if (selections[i].intersects(selections[j])) {
                    return;
                }
            }
        }

        // Traces are cleared only when the merge succeeds and a listener exists. End indices are
        // inclusive, so start row 3 with 4 rows gives end row 6.
        if (workbook.mergeCells(workbook.getSelectSheets(), mergeList, isToposwap) && auditingListener != null) {
            for (CellRange range : selections) {
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getRowCount() + startRow - 1;
                int endCol = range.getColumnCount() + startCol - 1;
                auditingListener.removeTracesInRange(startRow, startCol, endRow, endCol);
                auditingListener.removeTracesInArea(startRow, startCol, endRow, endCol);
            }
        }

        // This is reached whenever no selections overlap, even if the merge failed.
        setSelectVector(mergeList);
    }

    /**
     * Draws one region's cells into the buffer canvas, clipped to the scaled bounds.
     * @param region
     * @param sourceBounds
     * @param viewBounds
     * @param scaledBounds
     * @param cellBounds
     * @param scrollX
     * @param scrollY
     * @param drawX
     * @param drawY
     */
    private void drawCellContent(RegionSettings region, Rect sourceBounds, Rect viewBounds, Rect scaledBounds, Rect cellBounds, int scrollX, int scrollY, int drawX, int drawY) {
        // scaledBounds is shifted in place, so the caller's Rect changes.
        scaledBounds.offset(viewBounds.left, viewBounds.top);
        int translateX = scaledBounds.left - cellBounds.left - scrollX + region.getOriginX();
        int translateY = scaledBounds.top - cellBounds.top - scrollY + region.getOriginY();
        bufferCanvas.save();
        bufferCanvas.clipRect(scaledBounds);
        bufferCanvas.translate(translateX, translateY);
        int startRow = cellBounds.left;
        int startCol = cellBounds.top;
        int width = cellBounds.width();
        int height = cellBounds.height();
        cellRenderer.paintCells(fontGraphics, region, startRow, startCol, width, height);
        // This translate adds to the one above, placing the overlay relative to sourceBounds.
        // restore drops both translations and the clip.
        bufferCanvas.translate(-sourceBounds.left + drawX + scrollX, -sourceBounds.top + drawY + scrollY);
        cellRenderer.paintOverlay(fontGraphics, region, startRow, startCol);
        bufferCanvas.restore();
    }

    private void attachDrawView(DrawingContainer drawView) {
        // The view is registered with the drawing container before it is added under the name
        // "drawCanvas".
        this.borderDrawer = new SheetDrawView(this.getContext(), drawView, false);
        drawView.registerView(this.borderDrawer);
        addNamedView(this.borderDrawer, "drawCanvas");
    }

    /**
     * Applies stored view settings, or the defaults when none are given.
     * @param settings stored view-settings entry, or null for defaults
     */
    private void applySettings(ViewSettings settings) {
        // With stored settings, the selected sheets are restored and the active sheet is kept. The
        // ratio applies only when containerType is 0. Without settings, sheet 1 is selected and
        // made active.
        if (settings != null) {
            setSelectSheets(settings.getSelectSheets());
            setActiveSheet(activeSheet.getSheetIndex());

            if (containerType == 0) {
                tabBar.setRatio(settings.getRatio());
            }
        } else {
            setSelectSheets(new int[] {1});
            setActiveSheet(1);
        }

        // This runs after the sheet choice, so scroll state, borders and editor binding follow the
        // new active sheet.
        refreshScrollState(false);
        updateSelectionBorders();
        cellEditorState.bindWorkbook(cellCursor.getModel());
        SheetActions.register(this);
        activeSheetIndex2 = activeSheet.getSheetIndex();
    }
}
