/*
 * Draws the spreadsheet's column header strip and turns touches on it into column selection,
 * column resizing and a popup menu. draw splits the strip into one or two panes from the sheet
 * view's layout, and each pane walks its columns from the pane's start column, drawing a label,
 * fill and borders chosen by the current selection. onTouch routes events: onPress sorts the touch
 * point into a mode, onMouseDown starts a selection or a resize, and onMouseDrag updates the
 * in-progress width fields. finishColumnResize commits those widths as one compound undo edit, and
 * until then getColumnWidthWithEdit feeds them into drawing as a live preview. showColumnMenu
 * builds a popup whose buttons call back into onClick.
 */
package emo.ss.beans.header;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.ae;
import com.android.a.a.ah;
import com.android.a.a.d.a;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.book.model.CellAttribute;
import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.chart.control.ChartCommage;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.font.FontGraphics;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ss.beans.sheet.SplitBar;
import emo.ebeans.ThemeColors;
import app.shape.edit.CellChange;
import emo.image.ZoomRatio;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.ss.beans.selection.CellSelector;
import emo.ss.layout.ObjectOperation;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.CellClipboard;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.embed.SheetView;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;

import java.util.Vector;

/**
 * 列头
 */

public class ColumnHeader implements View.OnClickListener, Disposable {
    /**
     * Touch mode stored by setMode from onPress. 0 ignores drags, 1 selects columns, and 2 and 3
     * resize resizeColumn. onMouseDown, onMouseDrag, finishColumnResize and onTouch all branch on
     * it.
     */
    private int mode;

    /**
     * 选择列头时的背景颜色
     */
    public static final com.android.a.a.g selectedBackgroundColor
            = new com.android.a.a.g(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_header_bkground_color_selected));
    /**
     * 整列选中时的背景颜色
     */
    public static final com.android.a.a.g schemeColor
            = new com.android.a.a.g(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_scheme_color));

    /**
     * 列头背景色
     */
    public static final com.android.a.a.g headerBackgroundColor =
            new com.android.a.a.g(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_header_bkground_color));
    /**
     * 列头字体颜色
     */
    public static final com.android.a.a.g headerFontColor =
            new com.android.a.a.g(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_header_font_color));
    /**
     * 选择列头时的字体颜色
     */
    public static final com.android.a.a.g selectedHeaderFontColor =
            new com.android.a.a.g(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_header_font_color_selected));

    /**
     * 填充颜色
     */
    public static final com.android.a.a.g schemeFillColor =
            new com.android.a.a.g(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_scheme_color));
    /**
     * 列之间的边框
     */
    public static final com.android.a.a.g borderColor =
            new com.android.a.a.g(MainApp.getInstance().getResources().getColor(R.color.yozo_office_ss_border_color));

    /**
     * Pixel width of the touch zone at a column edge that starts a resize. It is read once from
     * resources, and onPress and hitTestColumn compare touch x against it.
     */
    private static final int resizeHandleWidth =
            MainApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.yozo_office_ss_column_resizing_width);

    /**
     * Header bounds as written by setRect: a is x, b is top y, c is width and d is height.
     * Drawing, hit tests and repaints all read these four fields.
     */
    private com.android.a.a.ae viewRect = new com.android.a.a.ae(0, 0, 0, 0);

    /**
     * Upper limit for a dragged column width, set in updateMetrics to the width of 'X' times 255
     * times zoom. onMouseDrag clamps newColumnWidth to it when it is positive; for example, an 8
     * px 'X' at zoom 1 gives 2040.
     */
    private int hitZoneWidth;

    /**
     * 改变列宽在滑动开始时用
     */
    private int dragStartX;
    /**
     * Pane index, 0 or 1, from getRegionId. It is passed to the sheet view's column lookups so
     * they use that pane's scroll position.
     */
    private int dragColumn;
    /**
     * Left edge of resizeColumn minus one, taken on touch-down. onMouseDrag subtracts the view
     * offset from it to place the dragged right edge, and onPress compares it with the column's
     * leading x to choose mode 2 or 3.
     */
    private int dragAnchorX;
    /**
     * Width being dragged; zero or less means the column is hidden when the drag is committed.
     */
    private int newColumnWidth;


    private boolean wholeColumnSelect;


    /**
     * 列头名称是26进制还是数字
     * RC模式不一样
     */
    private boolean cacheValid;

    /**
     * Font metrics built in updateMetrics from font; they size and centre each label and feed
     * hitZoneWidth.
     */
    private com.android.a.a.m fontMetrics;
    private com.android.a.a.k font;

    /**
     * Zoom captured by updateMetrics, never below 0.25. It scales the label baseline offset and is
     * compared in getRowHeightForZoom to detect a zoom change.
     */
    private float zoom;

    /**
     * Lazy cache of one label per column index 0 to 16383. reset sets it to null, and
     * getColumnName then allocates a new array.
     */
    private String[] columnNames =
            new String[16384];

    /**
     * Half the height of the selection point drawable; getRowHeightForZoom never returns less, so
     * the header stays tall enough for the point.
     */
    private final int circleRadius;

    private Workbook sheetModel;

    private SheetView sheetView;

    /**
     * True from the first drag move in mode 2 or 3 until finishColumnResize commits. While it is
     * true, getColumnWidthWithEdit and the left-border rule in drawColumnHeader use the drag
     * fields instead of the model.
     */
    private boolean resizing;
    private int resizeColumn = -1; //要改变列宽的列，只包含某一个列
    /**
     * -2 means only resizeColumn changes. Otherwise, when a drag shrinks a column past its left
     * edge, this is the column further left whose width becomes resizeWidth, and the columns after
     * it through resizeColumn draw with zero width.
     */
    private int resizeEndColumn = -2;
    private int resizeWidth; // 改变中列宽

    /**
     * Cap on the zoom used for the header font and height, 1.5 times ZoomRatio.ratio.
     */
    private final float maxScale = 1.5f * ZoomRatio.ratio;

    //鼠标悬停移动时为true，此时不移动拖动线
    boolean dragging = false;
    /**
     * Created on first use and cleared on later showings, so the button fields refer to the
     * buttons from the most recent build.
     */
    private CopyPasteDialog popupMenu;
    private View cutButton;
    private View copyButton;
    private View pasteButton;
    private View deleteButton;
    private View insertButton;
    private View adaptiveButton;
    private View clearButton;
    private View hideButton;
    private View unhideButton;

    /**
     * Last column of the frozen pane, or -1. draw sets it on every pass, and drawColumnHeader
     * gives that column's right line frozenLineColor.
     */
    private int frozenColumn = -1;

    public ColumnHeader(SheetView sheetView) {
        // Both references must be set before updateMetrics, which reads the zoom from the view and
        // the default attributes from the model.
        this.sheetView = sheetView;
        this.sheetModel = sheetView.getModel();
        Drawable drawable = MainApp.getInstance().getResources().getDrawable(R.drawable.yozo_office_ss_select_point_color_circle);
        circleRadius = drawable.getIntrinsicHeight() / 2;
        updateMetrics();
    }

    /**
     * Checks only the first selected range. It is true when the column lies within that range's
     * columns and the range runs from row 0 to 1048575; a null or empty selection gives false.
     */
    private boolean isFullColumnSelected(Sheet sheet, int columnIndex) {
        Vector<CellRange> selection = sheet.getSelectedRanges();
        if (selection == null || selection.size() == 0) {
            return false;
        }

        CellRange cr = selection.get(0);
        int startRow = cr.getStartRow();
        int endRow = cr.getEndRow();
        int startColumn = cr.getStartColumn();
        int endColumn = cr.getEndColumn();

        return columnIndex >= startColumn && columnIndex <= endColumn
                && startRow == 0 && endRow == 1048575;
    }


    /**
     * Returns where the column area begins for the pane holding x: the pane's origin plus the
     * header width minus that pane's scroll. onPress compares touch x with it.
     */
    private int getColumnScreenX(int x) {
        ObjectLayout objectLayout = sheetView.getSheetViewModel();
        int w;
        // Above zoom 1 the zoomed header width is used so the origin follows the scaled header.
        if (zoom > 1.0)
        {
             w = sheetView.getZoomedHeaderWidth(0);
        }
        else
             w = sheetView.getHeaderWidth(0);

        // With one pane, pane 0's scroll is used whatever x is.
        if (objectLayout.getChild(1) == null) {
            return sheetView.getViewX() + w - sheetView.getScrollX(0);
        } else {
            // A split of 0 falls back to the view's x, and when flag bit 2 is set the split bar's
            // width is added, as in getSplitBoundary.
            int splitX = sheetView.getSplitX() == 0 ? sheetView.getViewX() : sheetView.getSplitX();
            if ((objectLayout.getFlagBits() & 2) != 0) {
                splitX += emo.ui.sizes.SheetSizes.splitBarSize;
            }
            if (x > splitX) { //第二边
                return splitX + w - sheetView.getScrollX(1);
            } else {
                return sheetView.getViewX() + w - sheetView.getScrollX(0);
            }
        }
    }


    /**
     * 根据传递的sheet和列索引判断是否是完全列选中
     *
     * @param sheet
     * @param columnIndex
     * @return 返回结果为列选中部分的第一列，non-selected 返回-1
     */
    private int getSelectedColumnStart(Sheet sheet, int columnIndex) {
        // Scans every range. Any range that does not span rows 0 to 1048575 ends the scan with -1.
        // Among whole-column ranges containing the column it keeps the smallest start column; for
        // ranges 3–5 and 4–8 and column 4, the result is 3.
        Vector<CellRange> selection = sheet.getSelectedRanges();
        if (selection == null || selection.size() == 0) {
            return -1;
        }

        int size = selection.size();
        CellRange cr;
        int start = -1;
        for (int i = 0; i < size; i++) {
            cr = selection.get(i);

            if (cr.getStartRow() != 0 || cr.getEndRow() != 1048575) {
                // 要改变列宽的列如果不是以全列方式选中，则不处理
                return -1;
            }

            if (columnIndex >= (cr.getStartColumn()) && columnIndex <= (cr.getEndColumn())) {
                // start < 0 means nothing has been found yet, so the first containing range always
                // sets it.
                if (start >= (cr.getStartColumn()) || start < 0) {
                    start = cr.getStartColumn();
                }
            }
        }
        return start;
    }

    // 数据库表时返回字段名作为列标签
    private String getColumnLabel(Sheet sheet, int columnIndex, String label) {

        // Only database sheets get field names. Column 0 is fixed to "MainID". Other columns look
        // up the column-level attribute (row -1); a non-negative extended value indexes the data
        // store, and only a String result replaces the label.
        if (sheet.isDatabaseSheet()) {
            if (columnIndex == 0) {
                return "MainID";
            }
            CellAttribute colAttr = sheet.getCellAttribute(-1, columnIndex);
            if (colAttr != null && colAttr.getExtAttrValue(32693) >= 0) {
                Object obj = sheet.getDataStore().getObject(99, colAttr.getExtAttrValue(32693));
                if (obj instanceof String) {
                    return (String) obj;
                }
            }
        }
        return label;
    }

    /**
     * Skips columns that end left of the clip start x, then draws each column of positive width
     * until the clip's right end. Widths come from getColumnWidthWithEdit, so a drag in progress
     * is previewed.
     */
    private void drawColumnHeaders(FontGraphics g, int startColumn, int startX, int x, int width) {

        int columnWidth = getColumnWidthWithEdit(startColumn);
        // For example, 64 px columns from startX 0 with x 150 skip columns 0 and 1 (right edges 64
        // and 128), and drawing starts at column 2 at x 128.
        while (startX + columnWidth < x && startColumn < 16383) {

            startX += columnWidth;
            startColumn++;
            columnWidth = getColumnWidthWithEdit(startColumn);
        }

        Sheet sheet = sheetView.getActiveSheet();

        int i;
        // Only columns that end inside the clip are drawn here; zero-width (hidden) columns are
        // skipped but still advance i.
        for (i = startColumn; startX + columnWidth <= x + width && i < 16383; i++) {
            if (columnWidth > 0) {
                drawColumnHeader(g, sheet, startX, viewRect.b, columnWidth, viewRect.d, i);
            }
            startX += columnWidth;

            columnWidth = getColumnWidthWithEdit(i + 1);
        }

        // Draws the one column that crosses the clip's right edge, which the loop condition leaves
        // out.
        if (columnWidth > 0) {
            drawColumnHeader(g, sheet, startX, viewRect.b, columnWidth, viewRect.d, i);
            startX += columnWidth;
        }
        // When the last column index is reached, the strip to the right of the sheet's last column
        // is filled with the body colour.
        if (i == 16383) {
            g.setColor(ThemeColors.bodyColor);
            g.fillRect(startX, viewRect.b, (x + width) - startX, viewRect.d);
        }
    }

    private void drawPane(FontGraphics g, com.android.a.a.ae clip, RegionSettings pane,
                          int headerX, int headerWidth, boolean isFixed, int startGrid) {


        // A pane that does not exist draws nothing, as when the layout has only one pane.
        if (pane == null) {
            return;
        }

        if (clip.intersects(headerX, viewRect.b, headerWidth, viewRect.d)) {
            // The width is widened by the pane's scroll offset (the split offset for the fixed
            // pane), and the canvas is shifted left by the same amount, so columns placed at sheet
            // positions land on screen.
            if (isFixed) {
                headerWidth = headerWidth + sheetView.getSplitOffsetX();
            } else {
                headerWidth = headerWidth + sheetView.getOffsetX();
            }

            // saveCanvas and restoreCanvas bracket the translate and clip so the next pane starts
            // from an untouched canvas.
            g.saveCanvas();
            if (isFixed) {
                g.translate(-sheetView.getSplitOffsetX(), 0);
            } else {
                g.translate(-sheetView.getOffsetX(), 0);
            }
            g.clipRect(headerX, viewRect.b, headerWidth, viewRect.d);
            // The header start passed on is headerX minus startGrid, and the clip's x and width
            // bound which columns drawColumnHeaders visits.
            com.android.a.a.ae clipRect = g.getClipBounds(); // 加速处理无效列
            drawColumnHeaders(g, pane.getStartCol(), headerX - startGrid, clipRect.a, clipRect.c);
            g.restoreCanvas();
        }
    }

    /**
     * @param g           画布
     * @param sheet       某个sheet
     * @param x           列的横坐标
     * @param y           列头的top坐标
     * @param width       列头宽度
     * @param height      列头的高度
     * @param columnIndex 列
     */
    private void drawColumnHeader(FontGraphics g, Sheet sheet, int x, int y, int width, int height, int columnIndex) {
        boolean isRTL = sheetView.isRightToLeft();
        byte selectType;
        // In sign view no column is ever highlighted.
        if (MainApp.getInstance().isSignView()) {
            selectType = 0;
        } else {
            selectType = getSelectionType(columnIndex); //判断是选中了整张表格还是局部列 是否选中
        }

        String label;
        // Only database sheets can show field names; other sheets use the cached letter or number
        // label.
        if (sheet.isDatabaseSheet()) {
            label = getColumnLabel(sheet, columnIndex, getColumnName(columnIndex));
        } else {
            label = getColumnName(columnIndex);
        }

        // The text colour comes from the sheet's header colour when a header style or theme
        // exists, else subtleFill; database sheets then override it with dbHeaderColor.
        com.android.a.a.g textColor;
        com.android.a.a.g frameColor = borderColor;
        //边框颜色

        if (sheet.getHeaderStyle() != null || SheetRangeHelper.hasHeaderStyle(sheet.getOwner()) || sheet.getHeaderTheme() != null) {
            textColor = sheet.getColumnHeaderColor(columnIndex); //列头部分字体颜色
        } else {
            textColor = ThemeColors.subtleFill;
        }

        if (sheet.isDatabaseSheet()) {
            textColor = com.android.a.a.g.dbHeaderColor;
        }

        // Selection types 1 and 3 use selectedBackgroundColor, and type 2 (whole column) uses
        // schemeColor with each RGB channel inverted as 255 minus the value, so (0,0,0) becomes
        // (255,255,255).
        com.android.a.a.g fillColor;
        //判断是否是选中某列
        if (selectType == 1 || selectType == 3) {
            fillColor = selectedBackgroundColor;
        } else if (selectType == 2) {
            if (textColor == ThemeColors.linkColor) {
                textColor = ThemeColors.subtleFill;
            } else {
                textColor = ConstantPool.colorFromRgb((255 - textColor.getRed()), (255 - textColor.getGreen()), (255 - textColor.getBlue()));
            }
            fillColor = schemeColor;
        } else {
            fillColor = headerBackgroundColor;
        }

        // The fill covers the whole cell before the label and lines go on top of it.
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(textColor);
        // The current transform is saved so borders below are drawn in untransformed cell
        // coordinates.
        com.android.a.a.d.a oldTransform = g.getTransform();
        // Right-to-left mirrors the cell: it moves to the cell's right edge and scales x by -1, so
        // the label reads from the other side.
        if (isRTL) {
            com.android.a.a.d.a trans = com.android.a.a.d.a.getTranslateInstance(x + width, y);
            trans.scale(-1, 1);
            g.transform(trans);
        } else {
            g.translate(x, y);
        }

        // Label positions below are relative to the cell's left edge because of the transform
        // above.
        int strWid = fontMetrics.stringWidth(label);
        int fontHeight = fontMetrics.getHeight();
        // Baseline is font height plus half the spare height, less a zoom-scaled 4 px margin. With
        // height 40, font height 20 and zoom 1: 20 + (40 - 20 - 4) / 2 = 28.
        int start_y = fontHeight + (height - fontHeight - (int) ((zoom * 4) + 0.5)) / 2;
        // Centres the label when it fits; for width 64 and label width 14, start_x is 25. A label
        // as wide as the cell or wider starts at 0.
        int start_x = strWid < width ? (width - strWid) / 2 : 0;
        g.setFont(font);
        g.setColor(selectType == 2 ? selectedHeaderFontColor : headerFontColor);
        g.drawString(label, start_x, start_y);
        /**
         * 还原变换
         */
        g.setTransform(oldTransform);
        // 画边框

        g.setColor(frameColor);
        // When a border scale exists, the stroke width is 1 divided by it; a scale of 2 gives 0.5,
        // so the drawn line keeps its thickness after scaling.
        com.android.a.a.ah oldStroke = g.getStroke();
        Float borderScale = SheetView.getBorderScale();
        if (borderScale != null) {
            g.setStroke(new com.android.a.a.e_2(1.0f / borderScale));
        }

        // The line at the cell's left x is drawn when the previous column is visible. During a
        // resize, the column right after resizeColumn gets it only while resizeEndColumn is set.
        boolean rightBorder;
        if (resizing && ((columnIndex - 1) == resizeColumn)) {
            rightBorder = resizeEndColumn != -2;
        } else {
            rightBorder = columnIndex > 0 && sheet.isColumnVisible(columnIndex - 1);
        }

        if (rightBorder) {
            g.drawLine(x, y, x, y + height - 1);
        }

        // Any selected column also gets the left line, whatever the visibility of its neighbour.
        if (selectType == 1 || selectType == 2 || selectType == 3) {
            g.drawLine(x, y, x, y + height - 1);
        }

        // Top edge of the cell.
        g.drawLine(x, y, x + width - 1, y);

        // Selected columns get a schemeFillColor band starting four pixels above the bottom edge
        // instead of the plain bottom line.
        if (selectType != 0) { // 考虑边框

            g.setColor(schemeFillColor);
            g.fillRect(x-1, y + height-1-3, x + width, height-1);
            g.setColor(frameColor);

        } else {
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }

        // 冻结列的分割线
        if (frozenColumn == columnIndex) {
            // The frozen pane's last column gets the frozen line colour on its right edge; other
            // cells use the frame colour set above.
            g.setColor(com.android.a.a.g.frozenLineColor);
        }
        // Right edge of every drawn cell.
        g.drawLine(x + width - 1, y, x + width - 1, y + height);
        // 恢复线条
        g.setStroke(oldStroke);
    }

    public int getRowHeightForZoom(float zoom) {
        // Metrics are rebuilt when none exist or the requested zoom differs from the stored one;
        // the rebuild reads the view's own zoom.
        if (fontMetrics == null || zoom != this.zoom) {
            updateMetrics();
        }

        // Default row height times zoom capped at maxScale, rounded, and at least circleRadius.
        // For example, height 20 at zoom 2 with maxScale 1.5 gives 30.
        return Math.max((int) ((sheetModel.getDefaultRowHeight() * Math.min(this.zoom, maxScale)) + 0.5), circleRadius);
    }

    /**
     * Returns the field itself, so a caller that changes its fields moves the header bounds.
     */
    public com.android.a.a.ae getRectValue() {
        return viewRect;
    }

    public void setRect(int x, int y, int width, int height) {
        viewRect.a = x;
        viewRect.b = y;
        viewRect.c = width;
        viewRect.d = height;
    }

    private String getColumnName(int columnIndex) {
        // reset leaves the cache null; a new array is allocated here on the next call.
        if (columnNames == null) {
            columnNames = new String[16384];
        }

        // Switching RC mode on or off empties every cached name so labels are rebuilt in the new
        // style.
        if (EditUndoHelper.isRCMode() != cacheValid) {
            for (int i = 0; i < columnNames.length; ++i) {
                columnNames[i] = null;
            }
            cacheValid = EditUndoHelper.isRCMode();
        }

        // In RC mode, names are 1-based numbers (column 0 gives "1"); otherwise the model names
        // the column. The index must be 0 to 16383.
        if (columnNames[columnIndex] == null) {
            columnNames[columnIndex] = cacheValid
                    ? Integer.toString(columnIndex + 1)
                    : sheetModel.getColumnName(columnIndex);

        }

        return columnNames[columnIndex];
    }

    public void showColumnMenu(int x, CellRange range) {
        // The popup is reused, so old buttons are removed before the list is rebuilt.
        if (popupMenu == null) {
            popupMenu = CopyPasteDialog.getCreateInstance(MainTool.getContext());
        } else {
            popupMenu.removeAll();
        }
        Resources res = sheetView.getResources();
        // Every button uses this object as its click listener, and onClick tells them apart by
        // identity.
        adaptiveButton = popupMenu.addButton(res.getString(R.string.a0000_adaptive_column), -1, 2);
        adaptiveButton.setOnClickListener(this);
        insertButton = popupMenu.addButton(res.getString(R.string.a0000_insert), -1, 2);
        insertButton.setOnClickListener(this);
        deleteButton = popupMenu.addButton(res.getString(R.string.a0000_delete), -1, 2);
        deleteButton.setOnClickListener(this);

        // Cut and copy appear only when the application allows them.
        if (YozoApplication.getInstance().canAddCopyAndCut()) {
            cutButton = popupMenu.addButton(res.getString(R.string.a0000_cut), -1, 2);
            cutButton.setOnClickListener(this);
            copyButton = popupMenu.addButton(res.getString(R.string.a0000_copy), -1, 2);
            copyButton.setOnClickListener(this);
        }

        // Paste appears only when the cell clipboard has content.
        if (CellClipboard.hasClipboardContent(sheetView.getContext())) {
            pasteButton = popupMenu.addButton(res.getString(R.string.a0000_paste), -1, 2);
            pasteButton.setOnClickListener(this);
        }

        clearButton = popupMenu.addButton(res.getString(R.string.a0000_clear), -1, 2);
        clearButton.setOnClickListener(this);

        hideButton = popupMenu.addButton(res.getString(R.string.a0000_pop_hide), -1, 2);
        hideButton.setOnClickListener(this);

        // Unhide appears only when getHiddenColumnRanges finds at least one range.
        Vector<CellRange> hiddenRange = getHiddenColumnRanges();
        if (hiddenRange != null && hiddenRange.size() > 0) {
            unhideButton = popupMenu.addButton(res.getString(R.string.a0000_pop_unhide), -1, 2);
            unhideButton.setOnClickListener(this);
        }
        // The menu is positioned from the range after all buttons are added, because its width
        // depends on them.
        positionPopup(range);
    }

    private void positionPopup(CellRange range) {
        /* 根据range 计算出popupmenu的位置 */
        Rect globleRect = sheetView.getGlobleRect();
        // Builds the range's rectangle in global coordinates by removing the sheet scroll and
        // adding the view's global origin.
        Rect rangeRect = new Rect();
        rangeRect.left = sheetView.getColumnX(range.getStartColumn()) - sheetView.getOffsetX()
                + globleRect.left;
        rangeRect.top = sheetView.getRowY(range.getStartRow()) - sheetView.getOffsetY()
                + globleRect.top;
        rangeRect.right = rangeRect.left + sheetView.getColumnsWidth(range.getStartColumn(),
                range.getEndColumn());
        rangeRect.bottom = rangeRect.top + sheetView.getRowsHeight(range.getStartRow(),
                range.getEndRow());

        // Centres the popup on the middle of the range's first column, clamped at 0. With centre
        // 300 and width 200, x is 200; with centre 60, x is 0. y sits just below the header.
        int popuWidth = popupMenu.getDialogWidth();
        int center = rangeRect.left + sheetView.getColumnWidth(range.getStartColumn()) / 2;
        int x = center;
        int y = globleRect.top + sheetView.getColumnHeaderHeight();

        if (x >= popuWidth / 2) {
            x = x - popuWidth / 2;
        } else {
            x = 0;
        }

        popupMenu.showDialogOnSS(sheetView, x, y);

    }

    public void draw(FontGraphics g, com.android.a.a.ae r, int startGrid) {
        // Nothing is drawn when the dirty rectangle misses the header.
        if (!r.overlaps(viewRect)) {
            return;
        }
        ObjectLayout objectLayout = sheetView.getSheetViewModel();
        RegionSettings leftPane = (RegionSettings) objectLayout.getChild(0);
        RegionSettings rightPane = (RegionSettings) objectLayout.getChild(1);

        // With one pane there is no frozen line, and the single pane spans the full header with
        // the caller's startGrid.
        if (rightPane == null) {
            frozenColumn = -1;
            drawPane(g, r, leftPane, viewRect.a, viewRect.c, false, startGrid);
            return;
        }

        // Flag bit 2 adds the split bar's width between the panes, and bit 8 sets frozenColumn to
        // the column just left of the split.
        int flags = objectLayout.getFlagBits();
        int frozen = 0;
        if ((flags & 2) != 0) {
            frozen = emo.ui.sizes.SheetSizes.splitBarSize;
        }

        //竖分割线的位置
        int splitX = sheetView.getSplitX();
        /* 根据splitX计算出冻结的最后一列 */
        if ((flags & 8) != 0) {
            frozenColumn = sheetView.getColumnAt(0, splitX - 1, true);
        } else {
            frozenColumn = -1;
        }
        // The right pane begins after the split and the bar.
        int rightStart = splitX + frozen;

        int leftStartGrid = 0;
        int headerX, headerWidth;
        boolean isFixed;
        RegionSettings pane;

        // A split at 0 or less draws only the right pane over the full header, and it takes
        // startGrid.
        if (splitX <= 0) {
            headerX = viewRect.a;
            headerWidth = viewRect.a + viewRect.c;
            isFixed = false;
            pane = rightPane;
            leftStartGrid = startGrid;
        } else {
            // Otherwise the right pane is drawn first from rightStart to the header's end, then
            // the fixed left pane from the header's x to the split with start grid 0.
            drawPane(g, r, rightPane, rightStart, viewRect.a + viewRect.c - rightStart, false, startGrid);
            headerX = viewRect.a;
            headerWidth = splitX - viewRect.a;
            isFixed = true;
            pane = leftPane;
        }
        drawPane(g, r, pane, headerX, headerWidth, isFixed, leftStartGrid);
    }

    public int getMode() {
        return mode;
    }

    /**
     * getSelectionType highlights columns only while this is true.
     */
    public void setWholeColumnSelect(boolean wholeColumnSelect) {
        this.wholeColumnSelect = wholeColumnSelect;
    }

    public boolean contains(int x, int y) {

        // 考虑编辑模式
        if ((sheetView.getRCRangeFlag() & 0x200) != 0) {
            // When the RC range flag bit 0x200 is set, every point counts as inside the header.
            return true;
        } else {
            // Half-open test against viewRect: the right and bottom edges are outside.
            return x >= viewRect.a && y >= viewRect.b
                    && x < viewRect.a + viewRect.c
                    && y < viewRect.b + viewRect.d;
        }
    }

    public boolean onTouch(MotionEvent e, int x, int y) {
        boolean b = true;
        switch (e.getAction()) {
            // Moves update the drag state, and in resize mode the drag line is invalidated at its
            // new x.
            case MotionEvent.ACTION_MOVE:
                b = onMouseDrag(x);
                if (mode == 2) {
                    int columnIndex;
                    // A positive width places the line at the touch x. Otherwise the line goes to
                    // the right edge of resizeEndColumn (or column 0) in screen space: its start x
                    // plus its width minus the view offset.
                    if (newColumnWidth > 0) {
                        columnIndex = x;
                    } else {
                        columnIndex = resizeEndColumn >= 0 ? resizeEndColumn : 0;
                        int lead = sheetView.getColumnStartX(dragColumn, columnIndex, true);
                        columnIndex = getColumnWidthWithEdit(columnIndex) + lead;
                        columnIndex -= sheetView.getOffsetX();

                    }
                    // While hovering, the drag line is not moved.
                    if (dragging) {
                        break;
                    }
                    sheetView.invalidateHandleRange(columnIndex);
                }

                break;

            // Up and cancel both commit through finishColumnResize and clear the handle and the
            // hover state.
            case MotionEvent.ACTION_UP:
                b = finishColumnResize(e);
                if (mode == 2) {
                    sheetView.invalidateColumnHandle();
                }
                dragging = false;
                break;

            case MotionEvent.ACTION_DOWN:
                b = onMouseDown(e, x, y);

                // A touch-down that starts a resize, and is not a hover, asks the view to redraw
                // the header at the touch point.
                if (mode == 2 && !dragging) {

                    sheetView.postColumnHeaderRedraw(x, y);

                }
                break;

            case MotionEvent.ACTION_CANCEL:
                b = finishColumnResize(e);
                if (mode == 2) {
                    sheetView.invalidateColumnHandle();
                }
                dragging = false;
                break;

            // Hover sets dragging, re-classifies the point, and shows resize icon 6 over a resize
            // zone or icon 3 elsewhere.
            case MotionEvent.ACTION_HOVER_MOVE:
                dragging = true;
                onPress(x, y);
                if (mode == 2) {
                    sheetView.setMouseIcon(6);
                } else {
                    sheetView.setMouseIcon(3);
                }
                break;

            default:
                b = false;
        }
        return b;
    }


    private boolean finishColumnResize(MotionEvent ev) {
        // The result is always true; the name does not reflect any undo state.
        boolean undoState = true;
        // Pairs with onMouseDown, which sets the same flag to true.
        SheetLayoutUtil.exported = false;
        if (mode == 1) {
            sheetView.getSelectBorder().clearDrag();
        }
        if (mode == 4) {
            sheetView.getSelectBorder().clearDrag();
        }
        // Resize modes re-enable the selection range that onMouseDown disabled, so later touches
        // select again.
        if ((mode == 2 || mode == 3)) {
            sheetView.getSelectRange().setEnabled(true);
            if (resizing) {
                // The model's reset flag is forced off while the edits are built and restored in
                // the finally block, even when an edit throws.
                boolean needRecord = sheetModel.getResetFlag();
                sheetModel.resetFlag(false);
                try {
                    Edit et;
                    CompoundEdit edit = new CompoundEdit();
                    Sheet sheet = sheetView.getActiveSheet();
                    // When resizeColumn is in a whole-column selection, the new width or the
                    // hiding applies to every selected range.
                    if (getSelectedColumnStart(sheet, resizeColumn) >= 0) { // 整列拖动
                        Vector<CellRange> vr = sheetModel.getSelectVector();

                        // A width of zero or less hides the columns; a positive width unhides them
                        // first so the new width shows.
                        if (newColumnWidth <= 0) {
                            et = sheetModel.setColumnHide1(vr, true);
                            edit.addEdit(et);
                        } else {
                            et = sheetModel.setColumnHide1(vr, false);
                            edit.addEdit(et);

                            et = sheetModel.setColumnWidth1(vr, newColumnWidth, true);
                            edit.addEdit(et);
                        }
                    } else {
                        // Otherwise only the dragged columns change, each as a range from row 0 to
                        // 1048575.
                        Vector<CellRange> vr = new Vector<CellRange>();
                        // Dragging past the left edge hides the columns after resizeEndColumn
                        // through resizeColumn, and resizeEndColumn takes the width shown during
                        // the drag.
                        if (newColumnWidth <= 0) {
                            vr.add(new CellRange(0, resizeEndColumn + 1, 1048575, resizeColumn));
                            et = sheetModel.setColumnHide1(vr, true);
                            edit.addEdit(et);

                            if (resizeEndColumn >= 0) {
                                vr.clear();
                                vr.add(new CellRange(0, resizeEndColumn, 1048575, resizeEndColumn));
                                et = sheetModel.setColumnWidth1(vr, resizeWidth, true);
                                edit.addEdit(et);
                            }
                        } else {
                            // A positive width sets resizeColumn alone.
                            vr.add(new CellRange(0, resizeColumn, 1048575, resizeColumn));
                            if (sheet.isColumnVisible(resizeColumn)) {
                                et = sheetModel.setColumnHide1(vr, false);
                                edit.addEdit(et);
                            }

                            et = sheetModel.setColumnWidth1(vr, newColumnWidth, true);
                            edit.addEdit(et);
                        }
                    }
                    // All edits go into one compound edit, so a single undo reverts the whole
                    // drag.
                    edit.end();
                    EditUndoHelper.recordEdit(edit, sheetModel, "\u8bbe\u7f6e\u5217\u5bbd");
                    // The drag state is cleared only after a successful record; an exception
                    // leaves resizing set.
                    resizeEndColumn = -2;
                    resizing = false;

                } finally {
                    sheetModel.resetFlag(needRecord);
                }
            }
        }
        return undoState;

    }

    private void setMode(int mode) {
        // Every mode change also calls setStatusFlags(-65) on the view before storing the mode.
        sheetView.setStatusFlags(-65);
        this.mode = mode;
    }

    private int getRegionId(int x) {
        int splitX = getSplitBoundary();
        // Pane 1 only when a split exists and x lies right of its boundary, including the split
        // bar.
        if (splitX > 0 && x > splitX) {
            return 1;
        }
        return 0;
    }

    private int hitTestColumn(int split, int x, int column, int leadingX) {
        // Returns the column whose resize edge is under x, or -1.
        if (column == -1) {
            return column;
        }

        // The touch x is moved into the scrolled column space that leadingX is measured in.
        int screenX = x + sheetView.getScrollOffset(x, 0)[0];

        int width = sheetView.getColumnWidth(column);
        int hitX = resizeHandleWidth;

        // Columns 14 px wide or less never start a resize.
        if (width <= 14) {
            return -1; // Column too small to be resized.
        }

        int left = leadingX;
        int right = leadingX + width;

        // A touch near a column's left edge resizes the column before it.
        if (screenX >= left && screenX <= (left + hitX)) {

            Sheet sheet = sheetView.getActiveSheet();
            column--;
            //前一列是否隐藏
            if (sheet.isColumnVisible(column)) {
                // Within 2 px of the left edge it steps left while isColumnVisible reports true
                // and returns the column where it stops, which can be -1.
                if (screenX <= left + 2) {
                    // Find the first non-hidden column.
                    while (column >= 0 && sheetView.getActiveSheet().isColumnVisible(column)) {
                        column--;
                    }
                }

                return column;
            }

            // When the previous column fails isColumnVisible, it is returned unless this column
            // starts exactly at the pane's boundary, where -1 is returned.
            int boundary = (split == 0) ? viewRect.a : getSplitBoundary();
            return (leadingX != boundary ? column : -1);

        }

        // Near the right edge only: with left 100, width 60 and handle 10, x 155 returns the
        // column, x 105 takes the left-edge branch, and x 130 returns -1.
        if (screenX > right || screenX < right - hitX) {
            return -1;
        }

        return column;
    }

    private int getSplitBoundary() {
        int splitX = sheetView.getSplitX();
        ObjectLayout objectLayout = sheetView.getSheetViewModel();
        // Flag bit 2 means the split bar takes space, so the boundary moves past it.
        if ((objectLayout.getFlagBits() & 2) != 0) {
            splitX += emo.ui.sizes.SheetSizes.splitBarSize;
        }
        return splitX;
    }

    private Vector<CellRange> splitRangeByVisibility(CellRange range) {
        Vector<CellRange> result = new Vector<CellRange>();

        Sheet activeSheet = sheetView.getActiveSheet();

        int startIndex = range.getStartColumn();
        int endIndex = range.getEndColumn();

        // The range itself is added when isColumnVisible is true for at least one of its columns.
        for (int i = startIndex; i <= endIndex; i++) {
            if (activeSheet.isColumnVisible(i)) {
                result.add(new CellRange(range));
                break;
            }
        }

        // Walks left from the range and adds the adjacent run of columns where isColumnVisible is
        // true, ending at the first column where it is false or at column 0. With range 5–6,
        // columns 3–4 true and column 2 false, it adds 3–4.
        int index = startIndex - 1;

        while (true) {
            if (index >= 0) {
                if (!activeSheet.isColumnVisible(index)) {
                    if (index != startIndex - 1) {
                        result.add(new CellRange(0, ++index, 1048575, startIndex - 1));
                    }
                    break;
                } else {
                    if (index == 0) {
                        result.add(new CellRange(0, 0, 1048575, startIndex - 1));
                        break;
                    }
                }
            } else {
                break;
            }
            index--;
        }

        // Walks right the same way and adds the run before the first column where isColumnVisible
        // is false; a run that reaches column 16383 ends the loop without adding it.
        index = endIndex + 1;
        while (true) {
            if (index <= 16383) {
                if (!activeSheet.isColumnVisible(index)) {
                    if (index != endIndex + 1) {
                        result.add(new CellRange(0, endIndex + 1, 1048575, --index));
                    }
                    break;
                }
            } else {
                break;
            }

            index++;
        }

        return result;
    }

    private void updateActiveRegion(int x) {
        int splitX = getSplitBoundary();
        int activeRegion =
                (splitX > 0 && x > splitX)
                        ? 1
                        : 0;
        sheetView.setActiveRegionViewID(activeRegion);
    }

    private boolean onMouseDown(MotionEvent e, int x, int y) {
        emo.book.model.SheetView activeSheet = sheetView.getActiveSheet();
        // On a protected sheet without permission bit 1, touches on a protected range are consumed
        // without acting.
        if (activeSheet.isProtected()) {
            if ((activeSheet.getProtectFlags() & 1) == 0) {
                if (ObjectOperation.isRangeProtected(activeSheet, 0, resizeColumn, 1048575, resizeColumn)) {
                    return true;
                }
            }
        }

        // onPress runs first so mode and resizeColumn are fresh for the steps below.
        onPress(x, y);
        SheetLayoutUtil.exported = true;
        /* 关闭选择点、列选择框、表选择范围 */
        sheetView.getSelectBorder().setPointsVisible(false);

        // With no row header width, the column is forced to the last index.
        if (sheetView.getHeaderWidth(0) <= 0) {
            resizeColumn = 16383;
        }
        // While the main control is in select mode, unless RC range flag bit 0x100 is set, the
        // touch replaces the selection with this column. An STWord editor wraps that change in its
        // compound edit and fires an undo update.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isSelected()) {
            int flag = sheetView.getRCRangeFlag();
            if ((flag & 0x100) == 0) {
                View eE;
                if (sheetView.getCellEditor() == null) {
                    eE = null;
                } else {
                    eE = sheetView.getCellEditor().getEditorView();
                }

                if (eE instanceof STWord) {
                    STWord word = (STWord) eE;

                    word.initActiveCompoundEdit();
                    sheetView.getSelectRange().reset();
                    sheetView.getSelectRange().addColumn(resizeColumn, false);
                    word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);

                } else {
                    sheetView.getSelectRange().reset();
                    sheetView.getSelectRange().addColumn(resizeColumn, false);
                }
            }
            return true;
        }
        // Chart and cell editing stop before a normal header touch selects or resizes.
        sheetView.getMediatorComponent().stopChartEdit();
        sheetView.getMediatorComponent().stopEdit();
        if (!sheetView.isSelectionAllowed()) {
            return true;
        }


        // Mode 0 touches are consumed with no further effect.
        if (mode == 0) {
            return true;
        }

        closeMenu();
        CellSelector cellSelector = sheetView.getSelectBorder();
        // Resize starts: the selection range is disabled so the drag does not extend it, and the
        // start x, the anchor, the current width and an empty end column are recorded for
        // onMouseDrag.
        if (mode == 2 || mode == 3) {
            sheetView.getSelectRange().setEnabled(false);
            dragStartX = x;
            dragAnchorX = sheetView.getColumnStartX(dragColumn, resizeColumn,
                    true) - 1;
            newColumnWidth = sheetView.getColumnWidth(resizeColumn);
            resizeEndColumn = -2;
        }

        // If a view is selected, mode 1 deselects it and carries on; other modes only take focus
        // and stop.
        if (mode == 1 || mode == 4) {
            boolean visible = sheetView.getMediator().getView().isSelected();
            if (sheetView.isChartMode() && ChartCommage.getActiveVChart() != null)
                visible = true;

            if (visible) {
                if (mode != 1) {
                    sheetView.setGainFocus(true);
                    return true;
                } else {
                    sheetView.getMediator().deselect();
                }
            }
            // The split-bar-active state is set to match the selection for header selection and
            // restored afterwards.
            boolean outEdit = MainApp.getInstance().getMainControl().getSsMainControl().isSplitBarActive();
            MainApp.getInstance().getMainControl().getSsMainControl().setSplitBarActive(visible);

            sheetView.setGainFocus(!visible);
            cellSelector.clear();
            updateActiveRegion(x);
            cellSelector.selectHeader(resizeColumn, 1, true);
            if (!sheetView.isChartMode() && !MainApp.getInstance().getMainControl().isInSelectRange()) {
                contains(x, cellSelector.getAnchor()[0]);
            }

            MainApp.getInstance().getMainControl().getSsMainControl().setSplitBarActive(outEdit);
        }

        return true;
    }

    public void closeMenu() {
        CopyPasteDialog.closeCopyPasteInstance();
    }

    /**
     * Runs the tapped menu action and then always closes the menu. Cut and copy replace an
     * existing primary clip with empty plain text, then run on a new thread behind a progress
     * dialog; paste also refreshes from that thread. The others run on the calling thread.
     */
    @Override
    public void onClick(View v) {
        if (v == cutButton) {
            ClipboardManager clipboard = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
            }
            ProgressDialogUtil.Instance().showDialog(sheetView.getContext(), "");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AutoShapeDefaults.cut(sheetView);
                    ProgressDialogUtil.Instance().dismissDlg();
                }
            }).start();
        } else if (v == copyButton) {
            ClipboardManager clipboard = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
            }
            ProgressDialogUtil.Instance().showDialog(sheetView.getContext(), "");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    AutoShapeDefaults.copy(sheetView.getModel(), sheetView.getActiveSheet(), sheetView.getActiveSheet().getSelectedRanges(), 1);
                    ProgressDialogUtil.Instance().dismissDlg();
                }
            }).start();
        } else if (v == pasteButton) {
            ProgressDialogUtil.Instance().showDialog(sheetView.getContext(), "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AutoShapeDefaults.paste(sheetView);
                    ProgressDialogUtil.Instance().dismissDlg();
                    sheetView.refresh();
                }
            }).start();
        } else if (v == deleteButton) {
            sheetModel.deleteRange(false,false);
        } else if (v == insertButton) {
            sheetModel.insertColumns(false, false);
        } else if (v == adaptiveButton) {
            Sheet sheet = sheetView.getActiveSheet();
            Vector<CellRange> vr;
            // Auto-fit applies to the whole selection when resizeColumn is in a whole-column
            // selection, else only to resizeColumn.
            if (getSelectedColumnStart(sheet, resizeColumn) >= 0) { // 整列拖动
                vr = sheet.getSelectedRanges();
            } else {
                vr = new Vector<CellRange>();
                vr.add(new CellRange(0, resizeColumn, 1048575, resizeColumn));
            }
            sheetModel.configColumn(vr);
            sheetView.invalidate();
        } else if (v == clearButton) {
            sheetView.getModel().clearRangeValue();
            sheetView.refresh();
        } else if(v == hideButton) {
            Vector<CellRange> vr = sheetView.getActiveSheet().getSelectedRanges();
            sheetModel.setColumnHide(vr, true);
        } else if(v == unhideButton) {
            // Unhide uses the same ranges that made the menu show the button.
            Vector<CellRange> hiddenRange = getHiddenColumnRanges();
            if (hiddenRange != null && hiddenRange.size() > 0) {
                sheetModel.setColumnHide(hiddenRange, false);
            }
        }
        closeMenu();
    }

    /**
     * Builds ranges only from the first selected range; with no selection it returns null.
     */
    private Vector<CellRange> getHiddenColumnRanges() {
        Vector<CellRange> vr;
        vr = sheetView.getActiveSheet().getSelectedRanges();
        if (vr != null && vr.size() > 0) {
            CellRange cr = vr.elementAt(0);
            vr = splitRangeByVisibility(cr);
            return vr;
        }
        return null;
    }

    private byte getSelectionType(int columnIndex) {
        byte result = 0;
        // Gives 0 while editing a sheet other than the active one, so other sheets show no
        // highlight.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isEditing()
                && sheetView.getEditingSheet() != null
                && sheetView.getActiveSheet().getSheetIndex() != sheetView.getEditingSheet().getSheetIndex()) {
            // 在编单多sheet时,列号颜色反色不一致,因为其他sheet是不可能在选中模式下
            return result;
        }

        // Gives 0 when the selector's low two flag bits are both clear.
        if ((sheetView.getSelectBorder().getSelectFlags() & 3) == 0) {
            return result;
        }

        Vector<CellRange> vt = sheetView.getSelectVector();
        // Returns 3 for a range covering the whole sheet and 2 for a whole-column range holding
        // the column, both at the first such range. A partial range sets 1 and the scan goes on:
        // with partial 2–4 then whole-column 3–3, column 3 gives 2.
        if (wholeColumnSelect && vt != null) {
            CellRange range;
            int size = vt.size();
            for (int i = 0; i < size; i++) {
                range = vt.get(i);
                if (columnIndex >= range.getStartColumn()
                        && columnIndex <= range.getEndColumn()) {
                    if (range.getStartRow() == 0
                            && range.getEndRow() == 1048575
                            && range.getStartColumn() == 0
                            && range.getEndColumn() == 16383) {
                        return 3;  //选中整表
                    } else if (range.getStartRow() == 0
                            && range.getEndRow() == 1048575) {
                        return 2; //只是某个选中区域中的整列
                    } else {
                        result = 1; //先判断选中区域中是否选中了有整列
                    }
                }
            }
        }

        return result;
    }

    public void updateMetrics() {
        zoom = sheetView.getZoom();
        // The zoom is kept at 0.25 or more, which also bounds the font size derived below.
        if (zoom < 0.25F) {
            zoom = 0.25F;
        }
        TextStyle ts = sheetModel.getDefAttr();
        // The model's default East Asian font is used when default attributes exist, else the
        // global default font.
        if (ts != null) {
            font = ts.fontObjEa;
        } else {
            font = DefaultAttrs.defaultFont;
        }
        // The font is scaled only when zoom is not exactly 1, and never beyond maxScale.
        if (zoom != 1)
            font = CellTextUtil.deriveFont(font, Math.min(zoom, maxScale));

        fontMetrics = CellTextUtil.getFontMetrics(font);
        hitZoneWidth = (int) (fontMetrics.charWidth('X') * 255 * zoom);
    }

    private int getColumnWidthWithEdit(int column) {
        // 拖动改变列宽时使用拖动中的宽度
        if (resizing) {
            // During a resize the previewed widths replace the model's widths. For example, with
            // resizeEndColumn 2 and resizeColumn 5, column 2 shows resizeWidth and columns 3 to 5
            // show 0.
            if (column == resizeEndColumn) {
                return resizeWidth;
            }
            if (resizeEndColumn != -2 && column > resizeEndColumn && column <= resizeColumn) { //隐藏
                return 0;
            }
            // A negative dragged width falls through to the model width.
            if (column == resizeColumn && newColumnWidth >= 0)
                return newColumnWidth;
        }

        return sheetView.getColumnWidth(column);
    }

    @Override
    public void dispose() {
        // All references are dropped, so no drawing or touch method may be called after dispose.
        font = null;
        sheetView = null;
        fontMetrics = null;
        sheetModel = null;
        viewRect = null;
        if (columnNames != null) {
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = null;
            }
            columnNames = null;
        }
    }

    public int getHeight() {
        return getRowHeightForZoom(sheetView.getZoom());
    }

    public void onPress(int x, int y) {
        // Points outside the header leave mode and columns unchanged.
        if (!contains(x, y)) {
            return;
        }

        this.dragColumn = getRegionId(x);

        // The column under x in that pane, before any edge hit test.
        this.resizeColumn = sheetView.getColumnAt(dragColumn, x, true);

        boolean resize = false;
        int screenX = getColumnScreenX(x);
        // Touches at or right of the column-area origin by more than the handle width set mode 0;
        // touches within the handle width count as a resize touch.
        if (x >= screenX) {
            if (x > screenX + resizeHandleWidth) {
                setMode(0);
                return;
            } else {
                resize = true;
            }
        }

        CellChange comp = sheetView.getMediator();
        // When selecting, in view-only mode or while a view edits, resizing is disabled: a resize
        // touch sets mode 0, anything else selects.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isSelected()
                || sheetView.isViewOnly()
                || comp.getView().getEditMode() != 0) {
            if (resize) {
                // 禁用的
                setMode(0);
            } else {
                setMode(1);
            }
            return;
        }

        Sheet activeSheet = sheetView.getActiveSheet();

        // The column's leading x, used for the edge hit test and the anchor check below.
        int leadingX = sheetView.getColumnStartX(dragColumn, resizeColumn, true);

        int column;
        if (resize) {
            column = 16383;
        } else {
            // A protected sheet allows resizing only with permission bit 8.
            if (!activeSheet.isProtected() || (activeSheet.getProtectFlags() & 8) != 0) {
                column = hitTestColumn(dragColumn, x, resizeColumn,
                        leadingX);
            } else {
                column = -1;
            }
        }

        if (column >= 0) {
            this.resizeColumn = column;
            //判断是否隐藏
            if (activeSheet.isColumnVisible(column)) {
                if (dragAnchorX < leadingX || dragAnchorX > leadingX + 2) {
                    setMode(3);
                    return;
                }
            } else if (!isFullColumnSelected(activeSheet, resizeColumn) && !dragging) {
                setMode(1);
                return;
            }

            setMode(2);
        } else {
            // No resize column means select, except a resize touch, which sets mode 0.
            setMode(resize ? 0 : 1);
        }

    }

    private boolean onMouseDrag(int x) {
        switch (mode) {
            case 1:
                break;
            // Mode 0 returns before the repaint below.
            case 0:
                return true;
            case 2:
            case 3:
                // The first drag move turns on resizing, which switches drawing to the previewed
                // widths.
                resizing = true;
                // The limit is the pane's left edge minus one, either the header's x or the split
                // boundary.
                int rightBoundary = dragColumn == 0
                        ? viewRect.a
                        : getSplitBoundary();
                rightBoundary--;

                // 框的宽度
                newColumnWidth = sheetView.getColumnWidth(resizeColumn)
                        + (x - dragStartX);
                // Width is the model width plus the drag distance, floored at 0; width 64 dragged
                // from x 200 to 170 gives 34.
                if (newColumnWidth < 0) {
                    newColumnWidth = 0;
                }

                // 框的右边边界
                int rightEdge = newColumnWidth + (dragAnchorX
                        - sheetView.getOffsetX());
                // Applies only while the edge is right of the anchor and inside the view. It snaps
                // the edge to the pane limit when at or left of it, or clamps it to the header's
                // right end when past it.
                if (rightEdge > (dragAnchorX - sheetView.getOffsetX())
                        && rightEdge < sheetView.getWidth()) {
                    if (rightEdge <= rightBoundary) {
                        newColumnWidth = rightBoundary - (dragAnchorX - sheetView.getOffsetX());
                        rightEdge = rightBoundary;
                    } else if (rightEdge >= viewRect.a + viewRect.c && x < sheetView.getWidth()) {
                        rightEdge = (viewRect.a + viewRect.c)
                        ;
                        newColumnWidth = rightEdge
                                - (dragAnchorX - sheetView.getOffsetX());
                    }
                }

                // A width of zero or less picks which column to the left takes the shrink.
                if (newColumnWidth <= 0 && resizing) {
                    if (rightEdge == rightBoundary) {
                        // At the pane limit it takes the column before the one at limit + 1,
                        // stepping left past zero-width columns, and records that column's width.
                        resizeEndColumn = sheetView.getColumnAt(dragColumn, rightBoundary + 1, true);
                        // 向左跳过宽度为0的列
                        do {
                            resizeEndColumn--;
                        } while (resizeEndColumn >= 0 && (resizeWidth = sheetView.getColumnWidth(resizeEndColumn)) == 0);
                    } else {
                        // Otherwise the column under the edge is chosen once per drag and keeps
                        // its model width.
                        if (resizeEndColumn == -2) {
                            resizeEndColumn = sheetView.getColumnAt(dragColumn, rightEdge, true);
                        }
                        if (newColumnWidth > 0) {
                            resizeWidth = rightEdge - (sheetView.getColumnStartX(dragColumn,
                                    resizeEndColumn, true) - 1);
                        } else {
                            resizeWidth = sheetView.getColumnWidth(resizeEndColumn);
                        }
                    }
                } else {
                    resizeEndColumn = -2;
                    // A positive width clears the left column and is capped by hitZoneWidth.
                    if (hitZoneWidth > 0 && hitZoneWidth < newColumnWidth) {
                        newColumnWidth = hitZoneWidth;
                    }
                }
        }
        // The whole header is repainted; in right-to-left the x is mirrored, so with view width
        // 1000, x 40 and width 500 it becomes 460.
        int outerX = viewRect.a;
        if (sheetView.isRightToLeft()) {
            outerX = sheetView.getWidth() - outerX - viewRect.c;
        }
        sheetView.repaintArea(outerX, viewRect.b, outerX + viewRect.c, viewRect.b + viewRect.d);
        return true;
    }


    public int getResizeHandleWidth() {
        return resizeHandleWidth;
    }

    // ---- the names the sheet view, its layout and the painter use ----

    /** Header background when not selected, and when its column is selected. */
    public static final com.android.a.a.g normalBackground = headerBackgroundColor;
    public static final com.android.a.a.g selectedBackground = schemeFillColor;
    /** Lines between the header cells, also the sheet's grid lines. */
    public static final com.android.a.a.g gridColor = borderColor;

    /** Whether the header takes touches; headers go inactive while another view edits. */
    private boolean active = true;

    /**
     * Stores the flag that isActive returns.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Rebuilds the font and metrics for the current zoom. */
    public void refresh() {
        updateMetrics();
    }

    /** Forgets the cached column names and rebuilds the metrics. */
    public void reset() {
        // The next getColumnName call allocates a new cache, so every label is rebuilt.
        columnNames = null;
        updateMetrics();
    }
}
