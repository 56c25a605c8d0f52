package emo.ss.embed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.d.p;
import com.android.a.a.e.w;
import com.android.a.a.g;
import com.android.a.a.x;
import com.syrotro.office.base.R;

import emo.book.model.CellAttribute;
import emo.book.model.ViewFactory;
import emo.book.model.Sheet;
import emo.book.model.SheetObject;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontGraphics;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import emo.autosave.DocumentManager;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.Host;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.settings.AppSettings;
import emo.doors.undo.Edit;
import emo.ebeans.ThemeColors;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.control.SheetMediator;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.layout.LayoutUtil;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.named.PageBreakHelper;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.model.undo.EmbedTableEdit;
import emo.ss.render.CellRenderView;
import emo.ss.render.CfRenderer;
import emo.ss.render.GridPainter;
import emo.ss.render.RangeCache;
import emo.sheet.WorkBook;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Only rowCount, colCount, objectIds, sheetIndex, savedId and keepOpen are non-transient. Every
 * view, painter, cache and sheet reference is marked transient, so it is left out if the object is
 * serialized and has to be rebuilt by one of the bind methods.
 */
public class EmbedTable implements DoorsObject, SheetObject, emo.api.grid.WorkTable {

    /**
     * Number of shown rows, counted only over rows the sheet does not report hidden.
     * visibleRowsHeight, endRowFor and splitAt all stop once this many rows have been counted.
     */
    private int rowCount;
    /**
     * Number of shown columns, counted only over columns for which sheet.isColumnVisible returns
     * false. Those are the columns that scaledColumnWidth gives a non-zero width.
     */
    private int colCount;
    /**
     * Null means no linked object, and getRowHeightIndex then returns -1. A non-null first entry
     * makes paintContent skip cell and grid painting, so only the shape layer is drawn.
     */
    private int[] objectIds; // 0：对应对象的id
    /**
     * Obtained from the workbook's getLibSet in every bind path. It is passed to each
     * SheetLayoutUtil call in paintGrid.
     */
    private transient TableCursor cursor;
    /**
     * 子表对应的sheet。
     */
    private transient Sheet sheet;
    /**
     * 这个子表放在哪个sheet页。
     */
    private int sheetIndex;
    /**
     * 编辑状态下提供一个视图来显示这个子表。
     */
    private transient SheetHost host;
    /**
     * The editing view obtained from host.b(). beginEdit moves it into the overlay, and paintCell
     * asks it which cell is being edited so that cell is skipped.
     */
    private transient SheetView sheetView;
    /**
     * True from beginEdit until stopEdit; isEditing reports it.
     */
    private transient boolean editing;
    /**
     * Created on the first beginEdit and reused afterwards. While its isDirty() is true, beginEdit
     * and stopEdit both return without doing anything.
     */
    private transient EmbedTableOverlay overlay;
    private transient GridPainter gridPainter;
    /**
     * Holds the first row, first column and counts captured in beginEdit. createLayout returns it
     * only when the counts differ after stopEdit.
     */
    private transient EmbedTableEdit editTask;
    private transient SheetMediator autoSheetView;
    private transient SheetDrawView drawView;
    /**
     * Recomputed by every paintGrid call and read by paintCell for each cell of the same pass.
     * Cell gridlines are drawn only while it is true.
     */
    private transient boolean drawGrid;
    /**
     * Set by paintGrid before any cell is painted, so drawGridBorders picks up the colour of the
     * current pass.
     */
    private transient g lineColor;
    /**
     * Written by hitRange. After a true result it is the merged range containing the cell; after a
     * false result it is the last range that was examined, or unchanged if there were none.
     */
    private transient CellRange lastHit;
    /**
     * Scratch rectangle reused by paintCell for the frame fill area, so no new rectangle is
     * allocated per cell. The release methods set it to null.
     */
    private transient p.b paintRect = new p.b();
    /**
     * Row a split part starts at; -1 by default. Any value of zero or less makes paintContent,
     * visibleRowsHeight and paintCell use the view model's first row instead.
     */
    private transient int startRowHint = -1;
    /**
     * These four fields are the cache key shared by cachedHeight and cachedWidth: first column,
     * end column (from endColumnFor), first row and end row (from endRowFor). beginEdit sets all
     * four to -1 so the next call recomputes.
     */
    private transient int cacheFirstCol;
    private transient int cacheFirstRow;
    private transient int cacheColSpan;
    private transient int cacheRowSpan;
    /**
     * Span extras from the LayoutUtil row-span calls. They are added to widths in getWidth and in
     * the horizontal resetSize step.
     */
    private transient int cachedHeight;
    /**
     * Span extras from the LayoutUtil column-span calls. They are added to heights in getHeight
     * and in the vertical resetSize step.
     */
    private transient int cachedWidth;
    /**
     * The sheetView id before beginEdit replaced it with the embedded-table resource id; stopEdit
     * puts it back.
     */
    private int savedId;
    /**
     * The shape in the document that carries this table. stopEdit and relayout resize its frame to
     * the table's current size.
     */
    private transient EditableObject solidObject;
    /**
     * Pending first-cell scroll position from setSavedScroll. bindDocument applies it once to the
     * view model and then zeroes both fields.
     */
    private transient int savedScrollX;
    private transient int savedScrollY;
    /**
     * Set at the start of paint from the sheet. Every x coordinate passed to the painters is then
     * mirrored as mirrorWidth - x - width + 1.
     */
    private transient boolean rightToLeft;
    /**
     * Table width in pixels at the current zoom, set by paint and used as the mirror axis for
     * right-to-left drawing.
     */
    private transient int mirrorWidth;
    /**
     * Only stored and returned in this class.
     */
    private boolean keepOpen;

    /**
     * Leaves sheet and every view null. clone(...), splitAt and initialize fill them in through
     * the bind methods or direct assignment.
     */
    public EmbedTable() {
    }

    /**
     * 创建一个有指定行数、列数的子表。
     *
     * @param doc  文档根
     * @param rows 最大行数
     * @param cols 最大列数
     * @param zoom 显示缩放率
     */
    public EmbedTable(DoorsDocument doc, int rows, int cols, float zoom) {
        // The sheet must be set before applyZoom, because applyZoom returns without effect while
        // sheet is null. A missing workbook is created before the new table sheet is added to it.
        rowCount = rows;
        colCount = cols;
        Workbook book = doc.getWorkBook();
        if ( book == null ) {
            book = new WorkBook(doc, 0, false);
        }
        cursor = book.getLibSet();
        sheet = book.addTableSheet();
        sheetIndex = sheet.getSheetIndex();
        applyZoom(zoom);
    }

    /**
     * 创建与给定sheet关联的子表对象。
     *
     * @param doc   文档根
     * @param sheet 子表所在的sheet
     * @param rows  最大行数
     * @param cols  最大列数
     * @param zoom  显示缩放率
     */
    public EmbedTable(DoorsDocument doc, Host sheet, int rows, int cols, float zoom) {
        // The given host is cast to Sheet, so it must be one; its own index becomes sheetIndex
        // instead of a freshly added sheet.
        rowCount = rows;
        colCount = cols;
        Workbook book = doc.getWorkBook();
        if ( book == null ) {
            book = new WorkBook(doc, 0, false);
        }
        cursor = book.getLibSet();
        this.sheet = (Sheet) sheet;
        this.sheetIndex = sheet.getSheetIndex();
        applyZoom(zoom);
    }

    /**
     * A column for which isColumnVisible returns true contributes no width; any other column gives
     * width times zoom, e.g. width 64 at zoom 1.5 gives 96.
     */
    private float scaledColumnWidth(int col, float zoom) {
        return sheet.isColumnVisible(col) ? 0 : sheet.getColumnWidth(col) * zoom;
    }

    /**
     * Both ends are inclusive, and col1 greater than col2 gives 0. For example, columns 2..4 at
     * widths 10, 0 (flagged) and 30 give 40.
     */
    private float scaledColumnWidthSum(int col1, int col2, float zoom) {
        float size = 0;
        for (int i = col1; i <= col2; ++i)
            size += scaledColumnWidth(i, zoom);
        return size;
    }

    /**
     * 可见开始行。
     *
     * @param r 范围。
     * @return 行号。
     */
    private int firstVisibleRow(CellRange r) {
        // Returns -1 when every row of the range is hidden. For example, for rows 3..5 with row 3
        // hidden, the result is 4.
        int row = r.getStartRow();
        int end = r.getEndRow();
        // The bound check comes after sheet.isRowHidden(row) is called, so sheet.x is asked about one row
        // past the end before the loop stops. The same holds for the other first and last visible
        // helpers.
        while (sheet.isRowHidden(row) && row <= end)
            row++;
        return row > end ? -1 : row;
    }

    /**
     * 计算从起始单元格到指定单元格的偏移及该单元格的宽高。
     *
     * @param fromRow 起始行
     * @param fromCol 起始列
     * @param row     目标行
     * @param col     目标列
     * @param rowZoom 行高缩放
     * @param colZoom 列宽缩放
     * @return 矩形
     */
    private p.b spanRect(int fromRow, int fromCol, int row, int col, float rowZoom, float colZoom) {
        // The result holds in a and b the offset from cell (fromRow, fromCol) to cell (row, col),
        // and in c and d that cell's width and height. Hidden rows and flagged columns add
        // nothing. A null sheet or an index outside 0..1048575 or 0..16383 gives an all-zero
        // rectangle.
        p.b rect = new p.b(0.0F, 0.0F, 0.0F, 0.0F);
        if ( sheet != null && row >= 0 && col >= 0 && row <= 1048575 && col <= 16383 ) {
            rect.d = sheet.isRowHidden(row) ? 0 : sheet.getRowHeight(row) * rowZoom;
            rect.c = sheet.isColumnVisible(col) ? 0 : sheet.getColumnWidth(col) * colZoom;
            // Moving down adds the heights of rows fromRow..row-1. For example, from row 2 to row
            // 5 at height 20 and zoom 1, b becomes 60.
            if ( row > fromRow ) {
                for ( int i = fromRow; i < row; ++i ) {
                    rect.b += sheet.isRowHidden(i) ? 0 : sheet.getRowHeight(i) * rowZoom;
                }
            } else if ( row < fromRow ) {
                for ( int i = fromRow - 1; i >= row; --i )
                    rect.b -= sheet.isRowHidden(i) ? 0 : sheet.getRowHeight(i) * rowZoom;
            }
            if ( col > fromCol ) {
                for ( int i = fromCol; i < col; ++i ) {
                    rect.a += sheet.isColumnVisible(i) ? 0 : sheet.getColumnWidth(i) * colZoom;
                }
            } else if ( col < fromCol ) {
                for ( int i = fromCol - 1; i >= col; --i )
                    rect.a -= sheet.isColumnVisible(i) ? 0 : sheet.getColumnWidth(i) * colZoom;
            }
        }
        return rect;
    }

    private p.b paintRowRange(FontGraphics fg, int row, int col1, int col2, p.b rect,
                              boolean gridRight, boolean cellRight, CellRange[] colRanges,
                              Vector rowRanges, float zoom, float colZoom,
                              ae clip, int mode) {
        // Paints columns col1..col2 of one row from left to right, skipping columns of zero width.
        // Each cell is painted first, then its grid, and rect.a moves right by the cell's width.
        // The same rectangle is returned so callers continue from where it stopped; col1 greater
        // than col2 paints nothing.
        for ( int i = col1; i <= col2; ++i ) {
            float cw = scaledColumnWidth(i, colZoom);
            if ( cw != 0 ) {
                CellAttribute a = sheet.getCellAttribute(row, i);
                rect.c = cw;
                // paintCell returns true when it filled a frame paint. That result is handed to
                // drawCell as its assist-shape flag.
                boolean drawAssistShape = paintCell(fg, a, rect, row, i, cellRight, rect.a, rect.b, rect.c, rect.d, zoom, mode);
                // The x is mirrored for right-to-left sheets, but rect.a keeps advancing in
                // left-to-right order.
                gridPainter.drawCell(fg, (emo.book.model.SheetView) sheet, row, i, rightToLeft ? mirrorWidth - rect.a - rect.c + 1.0F : rect.a,
                        rect.b, rect.c, rect.d, colRanges, rowRanges, gridRight, true, drawAssistShape, clip, mode);
                rect.a += cw;
            }
        }
        return rect;
    }

    /**
     * Called by beginEdit when no host exists yet. Without a sheet it binds to the registry's
     * active document, which also resolves the sheet; with a sheet it builds the host over that
     * sheet's workbook.
     */
    private void initViews(Context context) {
        if ( sheet == null ) {
            // choice: b() read as the registry's active document and l().h(i) as its workbook's sheet i.
            bindDocument(context, DocumentRegistry.getActiveBinder());
        } else {
            host = new SheetHost(context, sheet.getWorkbook(), sheetIndex);
        }
        sheetView = (SheetView) host.b();
        gridPainter = new GridPainter(false);

        if ( sheet == null ) {
            sheet = DocumentRegistry.getActiveBinder().getWorkBook().getSheet(sheetIndex);
            cursor = sheet.getWorkbook().getLibSet();
        }
        // The shape mediator and draw view are built over the sheet's own shape manager, so
        // paintContent draws the shapes of this table's sheet.
        autoSheetView = new SheetMediator((AutoShapeManager) sheet.getAutoShapeManager());
        drawView = new SheetDrawView(context, autoSheetView, true);
    }

    /**
     * The bottom line is drawn on every call; the top, left and right lines only when their flags
     * are set. End points are px+w-1 and py+h-1, so a cell at x 10 of width 20 is lined from 10 to
     * 29.
     */
    private void drawGridBorders(FontGraphics fg, float px, float py, float w, float h, boolean right, boolean top, boolean left) {
        fg.setColor(lineColor);
        if ( top ) {
            int ly = (int) py;
            fg.drawLine((int) px, ly, (int) (px + w - 1), ly);
        }
        if ( left ) {
            // In right-to-left mode the leading edge is the cell's right side, so the left line
            // moves to px+w-1.
            int lx = rightToLeft ? (int) (px + w - 1) : (int) px;
            fg.drawLine(lx, (int) py, lx, (int) (py + h - 1));
        }
        int startX = (int) px;
        int bottom = (int) (h + py - 1);
        int endX = (int) (px + w - 1);
        fg.drawLine(startX, bottom, endX, bottom);
        if ( right ) {
            // In right-to-left mode the trailing line moves one pixel to the left of the cell, to
            // x px-1.
            if ( rightToLeft ) {
                startX--;
                fg.drawLine(startX, (int) py, startX, bottom);
            } else {
                fg.drawLine(endX, (int) py, endX, bottom);
            }
        }
    }

    /**
     * Works out the shown block — start from the hint or the view model, ends from endRowFor and
     * endColumnFor — and the scales (sheet scale times zoom). Cells are painted only when no
     * object id is linked; the shape layer is drawn in both cases.
     */
    private void paintContent(FontGraphics fg, float zoom, int subMode, boolean isPrint) {
        // startRowHint 为拆分后子表的起始行
        int hint = startRowHint;
        int row = hint <= 0 ? sheet.getViewModel(sheetIndex).getChildFirst(0) : hint;
        int lastRow = endRowFor(row);
        int col = sheet.getViewModel(sheetIndex).getChildSecond(0);
        int lastCol = endColumnFor(col);
        float rowZoom = sheet.getScaleY() * zoom;
        float colZoom = sheet.getScaleX() * zoom;

        ae clip = fg.getClipBounds();
        // 没有关联对象时才绘制单元格
        if ( getRowHeightIndex() < 0 ) {
            paintBackground(fg, row, col, rowZoom, colZoom, clip);
            paintGrid(fg, row, lastRow, col, lastCol, zoom, sheet.getScaleY(), sheet.getScaleX(), clip, subMode);

            if ( SheetRangeHelper.isUnitEnabled(sheet.getWorkbook()) ) {
                gridPainter.drawShapes((emo.book.model.SheetView) sheet, fg, sheetIndex, row, col, lastRow, lastCol, 0, 0, false, subMode);
            }
        }
        // The draw view reuses its current print-preview region if it has one. The region is then
        // narrowed to exactly the rows and columns of this table before drawing, so shapes outside
        // the block are not part of the pass.
        RegionSettings region = drawView.getPrintPreviewRegion();
        if ( region == null ) {
            region = new RegionSettings(0);
        }
        region.setLocked(true);
        region.setHost((emo.book.model.SheetView) sheet);
        region.setEndRow(lastRow);
        region.setEndCol(lastCol);
        region.setStartRow(row);
        region.setStartCol(col);
        drawView.setEmberTablePaintFlag(true);
        // 子表自动预览全局绘制标记设置为true;
        drawView.setPrivewShapeMode(true);
        drawView.setPrintMode(isPrint);
        drawView.setPrintPreviewRegion(region);
        // The row and column scales include the sheet's own scale, so shapes line up with the
        // cells painted above at the same size.
        drawView.setPreviewHeightScale(rowZoom);
        drawView.setPreviewWidthScale(colZoom);
        drawView.setDrawBorder(false);
        drawView.setDrawRange(true);
        drawView.setChanged(true);
        // 自动绘图区开始绘制sheet页面
        drawView.draw(fg.getCanvas());
    }

    /**
     * Fills areas outside the sheet's usable area with the sheet background colour. In the
     * vertical view model mode this is everything outside the page-break range; the fills after it
     * cover the space past the last sheet row or column.
     */
    private void paintBackground(FontGraphics fg, int row, int col, float rowZoom, float colZoom, ae clip) {
        fg.setColor(ThemeColors.sheetBackground);

        if ( sheet.getViewModel(sheetIndex).isVertical() ) {
            ViewSettings[] vs = ((WorkBook) sheet.getWorkbook()).getBookViewModel((emo.book.model.SheetView) sheet);

            // The page-break range is refreshed for the active view only when the workbook holds
            // more than one view model.
            if ( vs != null && vs.length > 1 ) {
                PageBreakHelper.forSheet((emo.book.model.SheetView) sheet).refresh(sheet.getWorkbook().getActiveViewID());
            }
            // the page-break range PageBreakHelper last set (-1 unset, ends exclusive)
            emo.book.model.SheetView view = (emo.book.model.SheetView) sheet;
            int startRow = view.getBreakStartRow();
            int endRow = view.getBreakEndRow();
            int startCol = view.getBreakStartColumn();
            int endCol = view.getBreakEndColumn();
            // legalArea is {left, top, right, bottom} in pixels relative to the table's first
            // cell. Without a break range (start row below 0) it stays all zero, and the right and
            // bottom fills then cover the clip from 0 onward.
            int legalArea[] = new int[4];
            if ( startRow >= 0 ) {
                p.b r1 = spanRect(row, col, startRow, startCol, rowZoom, colZoom);
                legalArea[0] = (int) r1.a;
                legalArea[1] = (int) r1.b;

                p.b r2;
                // The break ends are exclusive and can lie one past the last sheet row or column,
                // where spanRect returns zeros. In that case the offset is taken to the cell
                // before the end and that cell's height or width is added, giving the same far
                // edge.
                if ( endRow <= DefaultAttrs.maxRow && endCol <= DefaultAttrs.maxColumn ) {
                    r2 = spanRect(row, col, endRow, endCol, rowZoom, colZoom);
                } else if ( endRow > DefaultAttrs.maxRow ) {
                    if ( endCol > DefaultAttrs.maxColumn ) {
                        r2 = spanRect(row, col, endRow - 1, endCol - 1, rowZoom, colZoom);
                        r2.a += scaledColumnWidth(endCol - 1, colZoom);
                    } else {
                        r2 = spanRect(row, col, endRow - 1, endCol, rowZoom, colZoom);
                    }
                    r2.b += scaledRowHeight(endRow - 1, rowZoom);
                } else {
                    r2 = spanRect(row, col, endRow, endCol - 1, rowZoom, colZoom);
                    r2.a += scaledColumnWidth(endCol - 1, colZoom);
                }
                // One is subtracted so right and bottom name the last pixel inside the area rather
                // than the first pixel past it.
                legalArea[2] = (int) (r2.a - 1f);
                legalArea[3] = (int) (r2.b - 1f);
            }

            // 区域之外填充背景色
            if ( clip.b < legalArea[1] ) {
                fg.fillRect(clip.a, clip.b, clip.c, Math.min(legalArea[1] - clip.b, clip.d));
            }
            if ( clip.a < legalArea[0] ) {
                fg.fillRect(clip.a, clip.b, Math.min(legalArea[0] - clip.a, clip.c), clip.d);
            }
            if ( clip.a + clip.c > legalArea[2] ) {
                fg.fillRect(legalArea[2], clip.b, clip.a + clip.c - legalArea[2], clip.d);
            }
            if ( clip.b + clip.d > legalArea[3] ) {
                fg.fillRect(clip.a, legalArea[3], clip.c, clip.b + clip.d - legalArea[3]);
            }
        }

        int lastRow = endRowFor(row);
        // When the visible columns reach the last sheet column, 16383, the area to the right of
        // that column is filled with the background colour. The block below does the same for the
        // last row, 1048575.
        // choice: b(col, 0) read as the sheet's scaled column width and a(row, 0) as the one-row span
        // height (zoom 0 = the view's zoom).
        if ( endColumnFor(col) == 16383 ) {
            int cutw = (int) (offsetToColumn(col, 16383, colZoom) + sheet.getScaledWidth(16383, 0.0F));
            if ( clip.a + clip.c - cutw > 0 ) {
                fg.fillRect(cutw, clip.b, clip.a + clip.c - cutw, clip.d);
            }
        }
        if ( lastRow == 1048575 ) {
            int cuth = (int) (offsetToRow(row, 1048575, rowZoom) + sheet.getSpanWidth(1048575, 1048575, 0.0F));
            if ( clip.b + clip.d - cuth > 0 ) {
                fg.fillRect(clip.a, cuth, clip.c, clip.b + clip.d - cuth);
            }
        }
    }

    /**
     * Paints the grid row by row. Within a row, findWrappedRow reports the next column cur that
     * needs special handling, and columns before it are painted plainly. Merged ranges from
     * findRangesInArea are painted whole the first time any of their rows is reached and flagged,
     * so later rows only add their left line. Spans from getCellSpanBounds are painted as one text
     * area and recorded in rowRanges for drawCell. The flags are cleared at the end so the next
     * pass starts fresh.
     */
    private void paintGrid(FontGraphics fg, int startRow, int endRow, int startCol, int endCol, float zoom,
                           float rowScale, float colScale, ae clip, int subMode) {
        float zoomY = zoom * rowScale;
        float zoomX = zoom * colScale;

        // choice: the sheet's own right-to-left flag (Y(sheetIndex) had the view index).
        boolean rtl = sheet.isRightToLeft();
        g color;
        // A positive subMode uses a fixed colour constant instead of the view model's fill paint.
        // A null fill paint gives ThemeColors.gridLine to the painter and the same constant to
        // lineColor.
        if ( subMode > 0 ) {
            color = g.d;
        } else {
            color = sheet.getViewModel(sheetIndex).getFillPaint();
        }
        lineColor = color;
        gridPainter.setViewport(startRow, startCol, endRow, endCol, color == null ? ThemeColors.gridLine : color, (emo.book.model.SheetView) sheet, null);
        if ( lineColor == null )
            lineColor = g.d;
        // Gridlines are drawn only when the sheet enables them and the zoom is at least 0.4, or
        // when the view forces them through G(). A linked object id, getRowHeightIndex() > 0, turns them off.
        drawGrid = sheet.getViewModel(sheetIndex).isWrapText()
                && (sheetView.isGridForced() || Math.min(zoomY, zoomX) >= 0.4); // choice: the same grid test as SheetPainter (isGridForced)
        if ( getRowHeightIndex() > 0 ) {
            drawGrid = false;
        }

        p.b cellRect = new p.b();

        Vector rowRanges = new Vector<>();

        // 向上、向左找到前一个可见的行和列
        int prevRow = startRow;
        while ( prevRow > 0 ) {
            prevRow--;
            if ( !sheet.isRowHidden(prevRow) ) {
                break;
            }
        }
        // Steps back to the nearest column left of startCol for which isColumnVisible is false,
        // for the same reason.
        int prevCol = startCol;
        while ( prevCol > 0 ) {
            prevCol--;
            if ( !sheet.isColumnVisible(prevCol) ) {
                break;
            }
        }
        RangeCache[] colRanges = (RangeCache[]) SheetLayoutUtil.findRangesInArea((emo.book.model.SheetView) sheet, prevRow, prevCol, endRow, endCol);
        // Spans in the row above are only recorded in rowRanges, not painted, so the first painted
        // row's top lines can take them into account.
        if ( prevRow < startRow ) {
            int found = SheetLayoutUtil.findWrappedRow((emo.book.model.SheetView) sheet, cursor, null, prevRow, startCol, -1, -1);
            int icol = found != -1 ? found : startCol;
            int c2 = SheetLayoutUtil.findWrappedRow((emo.book.model.SheetView) sheet, cursor, null, prevRow, endCol, -1, 1);
            if ( c2 == -1 )
                c2 = endCol;
            for ( ; icol <= c2; ++icol ) {
                if ( scaledColumnWidth(icol, zoomX) != 0 ) {
                    int cur = SheetLayoutUtil.findWrappedRow((emo.book.model.SheetView) sheet, cursor, null, prevRow, icol - 1, -1, 1);
                    if ( cur != -1 ) {
                        CellAttribute a = sheet.getCellAttribute(prevRow, cur);
                        // The span bounds come packed in a long: the high 32 bits give the column
                        // before the span and the low 32 bits its exclusive end. For example, (3
                        // << 32) | 8 gives r1 3 and r2 7, so when r2 ≥ cur+1 columns 4..7 are
                        // recorded.
                        long drange = SheetLayoutUtil.getCellSpanBounds((emo.book.model.SheetView) sheet, cursor, a, null, cur, prevRow, rtl, null);
                        int r1 = (int) (drange >> 32);
                        int r2 = (int) drange - 1;
                        if ( r2 >= cur + 1 ) {
                            rowRanges.add(new CellRange(prevRow, ++r1, prevRow, r2));
                        } else if ( ++r1 < cur ) {
                            rowRanges.add(new CellRange(prevRow, r1, prevRow, cur));
                        }
                    }
                }
            }
        }
        // Set when a merged range was handled in the labelled block. It makes the column loop jump
        // to that range's last visible column.
        boolean breaked = false;
        for ( int irow = startRow; irow <= endRow; ++irow ) {
            // Rows of zero height are skipped entirely, so hidden rows draw neither cells nor
            // lines.
            if ( scaledRowHeight(irow, zoomY) == 0 ) {
                continue;
            }
            int icol = SheetLayoutUtil.findWrappedRow((emo.book.model.SheetView) sheet, cursor, null, irow, startCol, -1, -1);
            if ( icol == -1 )
                icol = startCol;
            // The column range is widened on both sides by findWrappedRow when it reports
            // something, so spans that cross the block's edges are drawn complete.
            int found = SheetLayoutUtil.findWrappedRow((emo.book.model.SheetView) sheet, cursor, null, irow, endCol, -1, 1);
            int c2 = found != -1 ? found : endCol;
            // r starts at the offset of (irow, icol) from the block's top-left cell and advances
            // as columns are painted.
            p.b r = spanRect(startRow, startCol, irow, icol, zoomY, zoomX);
            for ( ; icol <= c2; ++icol ) {
                float cw = scaledColumnWidth(icol, zoomX);
                if ( cw == 0 ) {
                    continue;
                }
                r.c = cw;
                int cur = SheetLayoutUtil.findWrappedRow((emo.book.model.SheetView) sheet, cursor, null, irow, icol - 1, -1, 1);
                // With no further special column, the rest of the row up to c2 is painted plainly
                // and the column loop ends.
                if ( cur == -1 ) {
                    paintRowRange(fg, irow, icol, c2, r, true, true, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                    break;
                }
                int nextCol;
                // Leaving this block by break sets nextCol to the merged range's last visible
                // column. Falling through instead leaves nextCol at icol.
                merged:
                {
                    if ( colRanges != null && colRanges.length > 0 ) {
                        for ( int j = colRanges.length - 1; j >= 0; --j ) {
                            if ( colRanges[j].contains(irow, cur) ) {
                                int firstCol = firstVisibleColumn(colRanges[j]);
                                nextCol = lastVisibleColumn(colRanges[j]);
                                int firstRow = firstVisibleRow(colRanges[j]);
                                int lastRow = lastVisibleRow(colRanges[j]);
                                // Columns between icol and cur are painted normally first. r.a
                                // then skips the merged columns so the x position continues after
                                // the range.
                                r = paintRowRange(fg, irow, icol, cur - 1, r, true, true, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                                r.a += scaledColumnWidthSum(cur, nextCol, zoomX);

                                // 合并区域已经绘制过，只补画左边线
                                if ( colRanges[j].isFlagged() ) {
                                    cellRect = spanRect(startRow, startCol, irow, firstCol, zoomY, zoomX);
                                    // On the last sheet row the width is taken from the range's
                                    // first column up to the current x, that is, across all its
                                    // visible merged columns.
                                    if ( irow == 1048575 ) {
                                        cellRect.c = r.a - cellRect.a;
                                    }
                                    // choice: the toggled painter flag is its border drawing (setDrawBorders, default on).
                                    gridPainter.setDrawBorders(false);
                                    gridPainter.drawCell(fg, (emo.book.model.SheetView) sheet, irow, firstCol, rightToLeft ? (mirrorWidth - cellRect.a - cellRect.c + 1) : cellRect.a,
                                            cellRect.b, cellRect.c, cellRect.d, colRanges, rowRanges, true, false, false, clip, subMode);
                                    gridPainter.setDrawBorders(true);

                                    breaked = true;
                                    break merged;
                                }
                                // 标记这个范围已绘制
                                colRanges[j].setFlagged(true);
                                CellAttribute ca = sheet.getCellAttribute(colRanges[j].getStartRow(), colRanges[j].getStartColumn());
                                // The fill and text use one rectangle over the range's visible
                                // extent: from the first visible row and column to the last
                                // visible row and nextCol.
                                p.b mergeRect = spanRect(startRow, startCol, firstRow, firstCol, zoomY, zoomX);
                                mergeRect.c = scaledColumnWidthSum(firstCol, nextCol, zoomX);
                                mergeRect.d = scaledRowHeightSum(firstRow, lastRow, zoomY);
                                paintCell(fg, ca, mergeRect,
                                        colRanges[j].getStartRow(), colRanges[j].getStartColumn(), true,
                                        mergeRect.a, mergeRect.b, mergeRect.c, mergeRect.d, zoom, subMode);
                                gridPainter.drawCellEdges(fg, (emo.book.model.SheetView) sheet, firstRow, firstCol,
                                        rightToLeft ? (mirrorWidth - mergeRect.a - mergeRect.c + 1) : mergeRect.a,
                                        mergeRect.b, mergeRect.c, mergeRect.d, clip, subMode);
                                gridPainter.setDrawBorders(false);

                                // 画这个范围的线。
                                if ( firstRow == irow ) {
                                    cellRect = spanRect(startRow, startCol, firstRow, firstCol, zoomY, zoomX);
                                    gridPainter.drawCell(fg, (emo.book.model.SheetView) sheet, firstRow, firstCol, rightToLeft ? (mirrorWidth - cellRect.a - cellRect.c + 1) : cellRect.a,
                                            cellRect.b, cellRect.c, cellRect.d, colRanges, rowRanges, true, true, false, clip, 0);
                                    for ( int sc = firstCol + 1; sc <= nextCol; ++sc ) {
                                        cellRect = spanRect(startRow, startCol, firstRow, sc, zoomY, zoomX);
                                        if ( sc == 16383 ) {
                                            cellRect.d = CellTextUtil.getColumnRangeWidthScaled(sheet, firstRow, lastRow, zoom);
                                        }
                                        gridPainter.drawCell(fg, (emo.book.model.SheetView) sheet, firstRow, sc, rightToLeft ? (mirrorWidth - cellRect.a - cellRect.c + 1) : cellRect.a,
                                                cellRect.b, cellRect.c, cellRect.d, colRanges, rowRanges, false, true, false, clip, 0);
                                    }
                                } else {
                                    cellRect = spanRect(startRow, startCol, irow, firstCol, zoomY, zoomX);
                                    gridPainter.drawCell(fg, (emo.book.model.SheetView) sheet, irow, firstCol, rightToLeft ? (mirrorWidth - cellRect.a - cellRect.c + 1) : cellRect.a,
                                            cellRect.b, cellRect.c, cellRect.d, colRanges, rowRanges, true, false, false, clip, 0);
                                }
                                // 底边线
                                int lastCol;
                                // When the range's last visible row is the block's last row,
                                // bottom lines are drawn from the second column (no less than
                                // startCol) to nextCol, or to endCol+1 if the range runs past the
                                // block.
                                if ( lastRow == endRow ) {
                                    int sc = firstCol + 1;
                                    if ( sc < startCol )
                                        sc = startCol;
                                    if ( nextCol > endCol ) {
                                        lastCol = endCol + 1;
                                    } else {
                                        lastCol = nextCol;
                                    }
                                    for ( ; sc <= lastCol; ++sc ) {
                                        cellRect = spanRect(startRow, startCol, lastRow, sc, zoomY, zoomX);
                                        gridPainter.drawCell(fg, (emo.book.model.SheetView) sheet, lastRow, sc, rightToLeft ? (mirrorWidth - cellRect.a - cellRect.c + 1) : cellRect.a,
                                                cellRect.b, cellRect.c, cellRect.d, colRanges, rowRanges, false, false, false, clip, 0);
                                    }
                                } else {
                                    lastCol = nextCol;
                                }
                                // 右边线
                                if ( lastCol == endCol ) {
                                    int sr = firstRow + 1;
                                    if ( sr < startRow )
                                        sr = startRow;
                                    if ( lastRow > endRow )
                                        lastRow = endRow + 1;
                                    for ( ; sr <= lastRow; ++sr ) {
                                        cellRect = spanRect(startRow, startCol, sr, lastCol, zoomY, zoomX);
                                        gridPainter.drawCell(fg, (emo.book.model.SheetView) sheet, sr, lastCol, rightToLeft ? (mirrorWidth - cellRect.a - cellRect.c + 1) : cellRect.a,
                                                cellRect.b, cellRect.c, cellRect.d, colRanges, rowRanges, false, false, false, clip, 0);
                                    }
                                }
                                gridPainter.setDrawBorders(true);
                                breaked = true;
                                break merged;
                            }
                        }
                    }
                    nextCol = icol;
                }
                // continue runs ++icol, so the next column examined is the first one after the
                // merged range.
                if ( breaked ) {
                    icol = nextCol;
                    breaked = false;
                    continue;
                }
                CellAttribute a = sheet.getCellAttribute(irow, cur);
                long drange = SheetLayoutUtil.getCellSpanBounds((emo.book.model.SheetView) sheet, cursor, a, null, cur, irow, rtl, null); // 合并区域内，包括这个单元格。
                int r1 = (int) (drange >> 32);
                int r2 = (int) drange;
                boolean vIsRightEdge;
                // When the span starts at or after nextCol, columns nextCol..r1 lie outside it and
                // are painted with both flags true. Columns r1+1..cur-1 are the part of the span
                // left of cur and are painted with the cell-right flag off, the first of them
                // keeping the grid flag on.
                if ( r1 >= nextCol ) {
                    p.b rr = paintRowRange(fg, irow, nextCol, r1, r, true, true, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                    int c = r1 + 1;
                    int prev = cur - 1;
                    if ( c <= prev ) {
                        rr = paintRowRange(fg, irow, c, c, rr, true, false, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                        vIsRightEdge = false;
                    } else {
                        vIsRightEdge = true;
                    }
                    r = paintRowRange(fg, irow, r1 + 2, prev, rr, false, false, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                } else {
                    int prev = cur - 1;
                    if ( nextCol <= prev ) {
                        r = paintRowRange(fg, irow, nextCol, nextCol, r, true, false, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                        int c = nextCol + 1;
                        if ( c <= prev )
                            r = paintRowRange(fg, irow, c, prev, r, false, false, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                    }
                    vIsRightEdge = r1 == prev;
                }
                // cellRect keeps cur's own cell, used for gridlines and the cell's fill. r is
                // widened below to the whole span for the text.
                cellRect.a = r.a;
                cellRect.b = r.b;
                cellRect.d = r.d;
                cellRect.c = scaledColumnWidth(cur, zoomX);
                // r2 is exclusive, so icol becomes the span's last column. Columns after cur up to
                // r2-2 get no right lines, and r2-1 gets the cell-right flag on.
                icol = r2 - 1;
                int after = cur + 1;
                if ( icol >= after ) // 多个单元格合并
                    r.a += cellRect.c;
                r = paintRowRange(fg, irow, after, r2 - 2, r, false, false, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                boolean hIsRightEdge;
                if ( icol >= after ) {
                    r = paintRowRange(fg, irow, icol, icol, r, false, true, colRanges, rowRanges, zoom, zoomX, clip, subMode);
                    hIsRightEdge = false;
                } else {
                    hIsRightEdge = true;
                }
                // Example: cur 5, r1 2, r2 8. The span is columns 3..7, and r.a, which stood at
                // column 8 after painting 6 and 7, moves back by the widths of 3..7 to column 3's
                // x; r.c is set to that sum. The span is also added to rowRanges because it covers
                // more than one column.
                float spanWidth;
                int spanStart = r1 + 1;
                if ( !hIsRightEdge ) {
                    spanWidth = scaledColumnWidthSum(spanStart, icol, zoomX);
                    r.c = spanWidth;
                    if ( spanStart < icol )
                        rowRanges.add(new CellRange(irow, spanStart, irow, icol));
                } else {
                    spanWidth = scaledColumnWidthSum(spanStart, cur - 1, zoomX);
                    r.c = scaledColumnWidth(cur, zoomX) + spanWidth;
                    if ( spanStart < cur )
                        rowRanges.add(new CellRange(irow, spanStart, irow, cur));
                }
                r.a -= spanWidth;
                boolean cellAssistShape = paintCell(fg, a, r, irow, cur, hIsRightEdge,
                        cellRect.a, cellRect.b, cellRect.c, cellRect.d, zoom, subMode);
                gridPainter.drawCell(fg, (emo.book.model.SheetView) sheet, irow, cur,
                        rightToLeft ? (mirrorWidth - cellRect.a - cellRect.c + 1) : cellRect.a,
                        cellRect.b, cellRect.c, cellRect.d,
                        colRanges, rowRanges, vIsRightEdge, true, cellAssistShape, clip, subMode);

                // After the span's text is painted, r.a moves past its full width, back to the x
                // of column r2, to match icol.
                r.a += r.c;
            } // for icol
        }
        // Clears the drawn flags on the merged ranges; without this the next pass would treat
        // every range as already painted and draw only left lines.
        resetRangeFlags(colRanges);
    }

    /**
     * Fills with the given paint and restores the previous one. Edges are rounded separately, so a
     * at 10.6 and c at 20 fill x 10, width 20, or x 11, width 19 when forWidth is set.
     */
    private void fillPaint(FontGraphics fg, aa fill, p.b r, boolean forWidth) {
        if ( fill != null ) {
            aa op = fg.getPaint();
            fg.setPaint(fill);
            float left = r.a;
            if ( forWidth ) {
                left += 1;
            }
            int x0 = (int) left;
            fg.fillRect(x0, (int) r.b, (int) (r.a + r.c) - x0, (int) (r.b + r.d) - (int) r.b);
            fg.setPaint(op);
        }
    }

    /**
     * Repeats the image from (startX, startY) while the tile origin stays below endX and endY. An
     * image that reports -1 for either size draws nothing.
     */
    private void tileImage(FontGraphics fg, x img, w ob, int startX, int startY, int endX, int endY) {
        int iw = img.getWidth(ob);
        int ih = img.getHeight(ob);
        if ( iw == -1 || ih == -1 )
            return;
        for ( int tx = startX; tx < endX; tx += iw ) {
            for ( int ty = startY; ty < endY; ty += ih ) {
                fg.drawImage(img, tx, ty, ob);
            }
        }
    }

    /**
     * Graphics state and transform are saved first and restored after drawing. The view is
     * translated to the cell, clipped to it and laid out at the cell's size, so it draws in local
     * coordinates from 0,0.
     */
    private void paintCellView(FontGraphics fg, CellRenderView a,
                               int left, int top, int width, int height) {
        Object graState = com.android.a.a.d_2.a(fg);
        com.android.a.a.d.a clone = fg.getTransform();
        fg.translate(left, top);
        fg.clipRect(0, 0, width, height);
        a.layout(a.getLeft(), a.getTop(), width, height);
        a.a(fg, null);
        fg.setTransform(clone);
        com.android.a.a.d_2.a(fg, graState);
    }

    /**
     * A null or empty array is accepted, since findRangesInArea may return either.
     */
    private void resetRangeFlags(RangeCache[] ranges) {
        if ( ranges == null || ranges.length <= 0 )
            return;
        for ( int i = ranges.length - 1; i >= 0; --i )
            ranges[i].setFlagged(false);
    }

    /**
     * Scans the sheet's merged ranges in order and stops at the first one containing the cell. A
     * null or empty collection gives false.
     */
    private boolean hitRange(int row, int column) {
        if ( sheet.getMergedRanges() != null ) {
            if ( sheet.getMergedRanges() == null || sheet.getMergedRanges().size() != 0 ) {
                Enumeration<CellRange> ranges = sheet.getMergedRanges().elements();
                while ( ranges.hasMoreElements() ) {
                    lastHit = ranges.nextElement();
                    if ( lastHit.contains(row, column) )
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Paints one cell's frame fill, gridlines, value and markers, and returns whether a frame fill
     * was built. The cell open in the editor is skipped and returns false. r is the text area (the
     * whole span) and px, py, w, h the cell's own box; both are mirrored for right-to-left sheets.
     */
    private boolean paintCell(FontGraphics fg,
                              CellAttribute ca, p.b r, int row,
                              int column, boolean drawRight, float px, float py,
                              float w, float h, float zoom, int subMode) {
        if ( sheetView.isEditing() && sheetView.getEditingRow() == row && sheetView.getEditingColumn() == column ) {
            return false;
        }
        float cellX = r.a;
        float drawX;
        if ( rightToLeft ) {
            int width = mirrorWidth;
            cellX = width - r.a - r.c + 1;
            drawX = width - px - w + 1;
        } else {
            drawX = px;
        }
        TextStyle style = gridPainter.getCellStyle((emo.book.model.SheetView) sheet, row, column);
        emo.book.model.SheetView area = (emo.book.model.SheetView) sheet; // the page-break range (PageBreakHelper), as paintBackground reads it
        // A frame fill is used only when the cell style has tab stops with a positive count, and
        // the cell lies inside the page-break range or no range is set. The break ends are
        // exclusive.
        boolean frame = style != null && style.hasTabStop() && style.tabs > 0
                && (!area.hasBreakRange() // choice: "a bounded area" is a set page-break range (bounds not -1)
                || (row >= area.getBreakStartRow() && row < area.getBreakEndRow()
                && column >= area.getBreakStartColumn() && column < area.getBreakEndColumn()));
        aa paint = null;
        if ( frame ) {
            AttributeTable ttable = sheet.getWorkbook().getParent().getRecordCache();
            // 填充区域向四周各扩展1像素
            paintRect.a(drawX - 1, py - 1, w + 1, h + 1);
            // choice: the nine-argument fill paint (scheme, colour mode, pattern flag, fill mode) is buildSchemePaintMode.
            paint = FillAttrKit.buildSchemePaintMode(
                    ttable, 268435479, style.tabs, paintRect,
                    false, null, subMode, false, 0);
        }

        // 是否是第一个可见列，第一列需要画左边线
        int col = sheet.getViewModel(sheetIndex).getChildSecond(0);
        while ( sheet.isColumnVisible(col) ) {
            col++;
        }
        boolean firstCol = column == col;
        // Cell gridlines are skipped when a frame fill was built. In the vertical mode they are
        // also limited to cells inside the break range, and to merged ranges that end inside it.
        if ( drawGrid && paint == null ) {
            boolean draw;
            if ( sheet.getViewModel(sheetIndex).isVertical() ) {
                draw = area.getBreakEndColumn() > column
                        && area.getBreakStartColumn() <= column
                        && area.getBreakEndRow() > row && area.getBreakStartRow() <= row;
                if ( hitRange(row, column)
                        && (lastVisibleColumn(lastHit) >= area.getBreakEndColumn()
                        || lastVisibleRow(lastHit) >= area.getBreakEndRow()) ) {
                    draw = false;
                }
            } else {
                draw = true;
            }
            if ( draw ) {
                // Only cells in the table's first unhidden row draw a top line, the start being
                // the hint or the view model's first row.
                int top = startRowHint;
                if ( top <= 0 ) {
                    top = sheet.getViewModel(sheetIndex).getChildFirst(0);
                }
                while ( sheet.isRowHidden(top) ) {
                    top++;
                }
                drawGridBorders(fg, drawX, py, w, h, drawRight, row == top, firstCol);
            }
        }

        boolean aShapeInCell = (AppSettings.getPageCopies() != 0) && SheetRangeHelper2.hasExtAttrAt((emo.book.model.SheetView) sheet, row, column);

        if ( frame ) {
            fillPaint(fg, paint, paintRect, firstCol);
        }
        if ( ca != null && ca.getCellValue() != null ) {
            float textX = px - r.a;

            ViewFactory renderer = LayoutUtil.getRenderer(ca);
            renderer.setZoom(zoom);

            Canvas canvas = fg.getCanvas();
            int left = (int) cellX;
            // Only when bit 0 of the returned value is set is the cell's view created and drawn,
            // shifted right by result >> 16 pixels; 0x50001 gives a 5-pixel shift.
            int result = CfRenderer.drawConditional(canvas, fg, (emo.book.model.SheetView) sheet, ca, style, row, column,
                    sheetIndex, left, (int) r.b, (int) (r.c + cellX) - left, (int) (r.b + r.d) - (int) r.b,
                    subMode, zoom);
            if ( (result & 1) == 1 ) {
                int offsetX = (result >> 16);
                int tx = (int) textX;
                int ty = (int) py;
                View value = renderer.createView(null, (emo.book.model.SheetView) sheet, ca, style, row, column, sheetIndex,
                        tx + offsetX, ty,
                        (int) (textX + w) - tx - offsetX,
                        (int) (py + h) - ty, subMode);

                // A CellRenderView is drawn through paintCellView, so it is clipped and laid out
                // to the cell. Any other view draws straight onto the canvas.
                if ( value instanceof CellRenderView ) {
                    paintCellView(fg, (CellRenderView) value,
                            left + offsetX, (int) r.b,
                            (int) (r.c + cellX) - left - offsetX, (int) (r.b + r.d) - (int) r.b);
                } else {
                    value.draw(fg.getCanvas());
                }
            }
            px = r.a + textX;
        }
        // Right-to-left and left-to-right use the two marker calls the other way round from the
        // error marker below.
        if ( aShapeInCell ) {
            float szHeight = sheet.getScaleX() * zoom, szWidth = sheet.getScaleY() * zoom;
            if ( rightToLeft ) {
                int x0 = (int) drawX;
                gridPainter.drawSmallMarker(fg, x0, (int) py, (int) (drawX + w) - x0, szHeight, szWidth, subMode);
            } else {
                int x0 = (int) px;
                gridPainter.drawMarker(fg, x0, (int) py, (int) (px + w) - x0, szHeight, szWidth, subMode);
            }
        }

        // choice: the manager's per-cell check (onCellEdit) read as the error flag, as SheetPainter does.
        if ( ca != null && sheet.getWorkbook().getErrorCheckManager().onCellEdit((emo.book.model.SheetView) sheet, row, column, ca.getCellValue()) ) {
            float szHeight = sheet.getScaleX() * zoom, szWidth = sheet.getScaleY() * zoom;
            if ( rightToLeft ) {
                int x0 = (int) drawX;
                gridPainter.drawMarker(fg, x0, (int) py, (int) (drawX + w) - x0, szHeight, szWidth, subMode);
            } else {
                int x0 = (int) px;
                gridPainter.drawSmallMarker(fg, x0, (int) py, (int) (px + w) - x0, szHeight, szWidth, subMode);
            }
        }
        return frame;
    }

    /**
     * A hidden row gives 0, otherwise height times zoom.
     */
    private float scaledRowHeight(int row, float zoom) {
        return sheet.isRowHidden(row) ? 0 : sheet.getRowHeight(row) * zoom;
    }


    /**
     * Both ends are inclusive; row1 greater than row2 gives 0.
     */
    private float scaledRowHeightSum(int row1, int row2, float zoomY) {
        float size = 0;
        for (int i = row1; i <= row2; ++i)
            size += scaledRowHeight(i, zoomY);
        return size;
    }

    /**
     * 可见结束行。
     *
     * @param r 范围。
     * @return 行号。
     */
    private int lastVisibleRow(CellRange r) {
        // Returns -1 when every row is hidden; for rows 3..5 with row 5 hidden, the result is 4.
        int row = r.getStartRow();
        int end = r.getEndRow();
        while (sheet.isRowHidden(end) && row <= end)
            end--;
        return row > end ? -1 : end;
    }

    /**
     * Signed pixel distance from the left of column start to the left of column end. end is capped
     * at 16384, one past the last column, so it can reach that column's right edge; a negative end
     * gives 0.
     */
    private float offsetToColumn(int start, int end, float zoom) {
        float result = 0;
        if ( end < 0 ) {
            return 0;
        }
        if ( end > 16384 ) {
            end = 16384;
        }
        if ( end > start ) {
            for ( int i = start; i < end; ++i ) {
                result += scaledColumnWidth(i, zoom);
            }
        } else if ( end < start ) {
            for ( int i = start - 1; i >= end; --i )
                result -= scaledColumnWidth(i, zoom);
        }
        return result;
    }

    /**
     * 可见开始列。
     *
     * @param r 范围。
     * @return 列号。
     */
    private int firstVisibleColumn(CellRange r) {
        // Finds the first column of the range for which isColumnVisible is false, or -1 when there
        // is none.
        int column = r.getStartColumn();
        int end = r.getEndColumn();
        while (sheet.isColumnVisible(column) && column <= end)
            column++;
        return column > end ? -1 : column;
    }

    /**
     * Returns isColumnVisible unchanged. lastVisibleColumn uses it to skip columns from the right
     * end.
     */
    private boolean isVisibleColumnHidden(int column) {
        return sheet.isColumnVisible(column);
    }

    /**
     * Same as offsetToColumn for rows, with end capped at 1048576 so it can reach the last row's
     * bottom edge.
     */
    private float offsetToRow(int start, int end, float zoom) {
        float result = 0;
        if ( end < 0 ) {
            return 0;
        }
        if ( end > 1048576 ) {
            end = 1048576;
        }
        if ( end > start ) {
            for ( int i = start; i < end; ++i ) {
                result += scaledRowHeight(i, zoom);
            }
        } else if ( end < start ) {
            for ( int i = start - 1; i >= end; --i )
                result -= scaledRowHeight(i, zoom);
        }
        return result;
    }

    /**
     * 可见结束列。
     *
     * @param r 范围。
     * @return 列号。
     */
    private int lastVisibleColumn(CellRange r) {
        // Finds the last column of the range for which isColumnVisible is false, or -1 when there
        // is none.
        int column = r.getStartColumn();
        int end = r.getEndColumn();
        while (isVisibleColumnHidden(end) && column <= end)
            end--;
        return column > end ? -1 : end;
    }

    /**
     * 可见列宽。
     *
     * @param zoom 缩放率
     * @return 宽度
     */
    private float visibleColumnsWidth(float zoom) {
        // Sums the widths of the first colCount columns, from the view model's first column, that
        // are not flagged by isColumnVisible, stopping after column 16383. With colCount 3 and
        // column 1 flagged, columns 0, 2 and 3 are summed.
        if ( sheet == null ) {
            return 0f;
        }
        float px = 0;
        int c = sheet.getViewModel(sheetIndex).getChildSecond(0);
        int count = 0;
        while (count < colCount && c <= 16383) {
            if (!sheet.isColumnVisible(c)) {
                px += sheet.getColumnWidth(c) * zoom;
                ++count;
            }
            ++c;
        }
        return px;
    }

    @Override
    public float getHeight(float zoom) {
        // Returns 1 instead of 0 when the rows have no height, so a non-null table never reports
        // zero size. Otherwise the column-span extras from cachedWidth are added.
        if ( sheet == null ) {
            return 0;
        }
        float h = visibleRowsHeight(sheet.getScaleY() * zoom);
        if ( h == 0 ) {
            return 1;
        }
        return h + cachedWidth();
    }

    /**
     * Recomputes only when the first or end row or column has changed since the last call. Both
     * cached values are rewritten together, because they share one key and a stale partner would
     * otherwise be returned as fresh.
     */
    private int cachedHeight() {
        int startColumn = sheet.getViewModel(sheetIndex).getChildSecond(0);
        int endColumn = endColumnFor(startColumn);
        int startRow = sheet.getViewModel(sheetIndex).getChildFirst(0);
        int endRow = endRowFor(startRow);
        if ( startColumn == cacheFirstCol && endColumn == cacheColSpan && startRow == cacheFirstRow
                && endRow == cacheRowSpan ) {
            return cachedHeight;
        }
        cacheFirstCol = startColumn;
        cacheColSpan = endColumn;
        cacheFirstRow = startRow;
        cacheRowSpan = endRow;

        // 两个缓存值共用同一组范围，需要一起更新
        // choice: the four span extras in LayoutUtil's declaration order, as RangeObject adds them
        // (getMergeSpan/getRowSpan to the width over rows, getColumnSpan/getRowSpanCount to the height).
        cachedWidth = LayoutUtil.getColumnSpan((emo.book.model.SheetView) sheet, cacheFirstCol, cacheColSpan, cacheFirstRow)
                + LayoutUtil.getRowSpanCount((emo.book.model.SheetView) sheet, cacheFirstCol, cacheColSpan, cacheRowSpan);
        int h = 0;
        h += LayoutUtil.getMergeSpan((emo.book.model.SheetView) sheet, cacheFirstRow, cacheRowSpan, cacheFirstCol);
        h += LayoutUtil.getRowSpan((emo.book.model.SheetView) sheet, cacheFirstRow, cacheRowSpan, cacheColSpan);
        return cachedHeight = h;
    }

    /**
     * Mirror of cachedHeight: same key check, and it refreshes cachedHeight while computing the
     * column-span extras it returns.
     */
    private int cachedWidth() {
        int startColumn = sheet.getViewModel(sheetIndex).getChildSecond(0);
        int endColumn = endColumnFor(startColumn);
        int startRow = sheet.getViewModel(sheetIndex).getChildFirst(0);
        int endRow = endRowFor(startRow);
        if ( startColumn == cacheFirstCol && endColumn == cacheColSpan && startRow == cacheFirstRow
                && endRow == cacheRowSpan ) {
            return cachedWidth;
        }
        cacheFirstCol = startColumn;
        cacheColSpan = endColumn;
        cacheFirstRow = startRow;
        cacheRowSpan = endRow;

        // 两个缓存值共用同一组范围，需要一起更新
        cachedHeight = LayoutUtil.getMergeSpan((emo.book.model.SheetView) sheet, cacheFirstRow, cacheRowSpan, cacheFirstCol)
                + LayoutUtil.getRowSpan((emo.book.model.SheetView) sheet, cacheFirstRow, cacheRowSpan, cacheColSpan);
        int w = 0;
        w += LayoutUtil.getColumnSpan((emo.book.model.SheetView) sheet, cacheFirstCol, cacheColSpan, cacheFirstRow);
        w += LayoutUtil.getRowSpanCount((emo.book.model.SheetView) sheet, cacheFirstCol, cacheColSpan, cacheRowSpan);
        return cachedWidth = w;
    }

    @Override
    public float getWidth() {
        if ( sheet == null ) {
            return 0;
        }
        float w = visibleColumnsWidth(sheet.getScaleX());
        if ( w == 0 ) {
            return 1;
        }
        return w + cachedHeight();
    }

    @Override
    public float getWidth(boolean zoomed) {
        if ( sheet == null ) {
            return 0;
        }
        // choice: the zoom applied with the scale is the view zoom, as relayout computes it.
        return visibleColumnsWidth(zoomed ? sheet.getScaleX() * sheet.getViewZoom(sheetIndex) : 1.0F);
    }

    @Override
    public float getHeight() {
        if ( sheet == null ) {
            return 0;
        }
        float h = visibleRowsHeight(sheet.getScaleY());
        if ( h == 0 ) {
            return 1;
        }
        return h + cachedWidth();
    }

    @Override
    public float getHeight(boolean zoomed) {
        if ( sheet == null ) {
            return 0;
        }
        return visibleRowsHeight(zoomed ? sheet.getScaleY() * sheet.getViewZoom(sheetIndex) : 1.0F);
    }

    /**
     * Rounds each column separately, so two columns of 10.4 give 20 here against 20.8 from
     * visibleColumnsWidth. This matches the integer layout the editor uses.
     */
    private int visibleColumnsWidthPx(float zoom) {
        if ( sheet == null ) {
            return 0;
        }
        int px = 0;
        int c = sheet.getViewModel(sheetIndex).getChildSecond(0);
        int count = 0;
        while (count < colCount && c <= 16383) {
            if (!sheet.isColumnVisible(c)) {
                px += (int) (sheet.getColumnWidth(c) * zoom + 0.5);
                ++count;
            }
            ++c;
        }
        return px;
    }

    /**
     * Returns the last column of a run of colCount visible columns from start, capped at 16383.
     * With colCount 3 from 0 and column 1 flagged, it returns 3; colCount of 1 or less returns
     * start.
     */
    private int endColumnFor(int start) {
        if ( sheet == null ) {
            return 0;
        }
        int count = 1;
        while (count < colCount && start < 16383) {
            if (!sheet.isColumnVisible(start)) {
                ++count;
            }
            ++start;
        }
        return start;
    }

    /**
     * 根据可见的行数和缩放率，算出对象应有的高度。
     *
     * @param zoom 缩放率
     * @return 高度
     */
    private float visibleRowsHeight(float zoom) {
        // Unlike the column width, the row start honours startRowHint, so a split part measures
        // only its own rows.
        float py = 0;
        if ( sheet == null ) {
            return 0f;
        }
        int r = startRowHint > 0 ? startRowHint : sheet.getViewModel(sheetIndex).getChildFirst(0);
        int count = 0;
        while (count < rowCount && r <= 1048575) {
            if (!sheet.isRowHidden(r)) {
                py += (sheet.getRowHeight(r) * zoom);
                ++count;
            }
            ++r;
        }
        return py;
    }

    /**
     * Same counting as endColumnFor, for rows and capped at 1048575. Callers pass the start, so
     * the hint is applied by them.
     */
    private int endRowFor(int start) {
        if ( sheet == null ) {
            return 0;
        }
        int count = 1;
        while (count < rowCount && start < 1048575) {
            if (!sheet.isRowHidden(start)) {
                ++count;
            }
            ++start;
        }
        return start;
    }

    /**
     * Per-row rounding version of visibleRowsHeight, used to size the editor in whole pixels.
     */
    private int visibleRowsHeightPx(float zoom) {
        if ( sheet == null ) {
            return 0;
        }
        int py = 0;
        int r = startRowHint > 0 ? startRowHint : sheet.getViewModel(sheetIndex).getChildFirst(0);
        int count = 0;
        while (count < rowCount && r <= 1048575) {
            if (!sheet.isRowHidden(r)) {
                py += (int) (sheet.getRowHeight(r) * zoom + 0.5);
                ++count;
            }
            ++r;
        }
        return py;
    }

    @Override
    public int getColumnCount() {
        return colCount;
    }

    @Override
    public void setFirstRow(int row) {
        startRowHint = row;
    }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    @Override
    public int getRowHeightIndex() {
        int[] ids = objectIds;
        return ids == null ? -1 : ids[0];
    }

    @Override
    public boolean needsSave() {
        if ( sheet == null ) {
            return false;
        }
        Workbook wb = sheet.getWorkbook();
        if ( wb == null ) {
            return false;
        }
        return wb.isMustSave();
    }

    @Override
    public int getClickMode() {
        return -1;
    }

    @Override
    public View getEditor() {
        return sheetView;
    }

    @Override
    public com.android.a.a.d.n getEditorOffset() {
        // The editor is placed without any offset from the object's position.
        return new com.android.a.a.d.n.b(0.0F, 0.0F);
    }

    @Override
    public int getInternalType() {
        // Returns the same constant as getDoorsObjectType.
        return 4653056;
    }

    @Override
    public Sheet getSheet() {
        return sheet;
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    /**
     * 根据允许的高度，拆分出超出部分的子表对象。
     *
     * @param height 允许的高度
     * @return 全部放得下时返回自身，否则返回由放不下的行组成的新子表；放不下任何行时返回null。
     */
    @Override
    public EmbedTable splitAt(float height) {
        if ( height >= getHeight() ) {
            return this;
        }
        EmbedTable part = new EmbedTable();
        // The part is bound to the same sheet, so both tables show rows of one sheet; only the
        // start row and counts differ.
        part.bindSheet(MainTool.getContext(), (emo.book.model.SheetView) sheet);
        int start = startRowHint;
        int total = 0;
        if ( start <= 0 ) {
            start = sheet.getViewModel(sheetIndex).getChildFirst(0);
        }
        int end = endRowFor(start);
        int row = start;
        int rows = 0;
        for ( ; row <= end; row++ ) {
            if ( !sheet.isRowHidden(row) ) {
                float rowHeight = sheet.getRowHeight(row) * sheet.getScaleY();
                // The running total is truncated to int after each row, so fractional heights are
                // dropped row by row.
                total = (int) (total + rowHeight);
                rows++;
                float sum = total;
                if ( sum > height ) {
                    if ( row != start ) {
                        total = (int) (sum - rowHeight);
                        row--;
                        rows--;
                    }
                    break;
                }
            }
        }
        if ( total <= 0 ) {
            return null;
        }
        row++;
        // The part starts at the row after the last kept one and takes the remaining row count,
        // while this table keeps only the rows that fit.
        part.startRowHint = row;
        part.rowCount = rowCount - rows;
        part.colCount = colCount;
        // The new part gets its own copy of the object id array, so changing the ids in setRowHeightIndex(int) on
        // one table does not affect the other.
        part.objectIds = (int[]) emo.commonkit.CloneUtil.deepCopy(objectIds);
        rowCount = rows;
        return part;
    }

    @Override
    public void setColumnCount(int cols) {
        colCount = cols;
    }

    @Override
    public void paint(com.android.a.a.p graphics, float posX, float posY, float width, float height, float rotate,
                      int index, float zoom, float zoomY, boolean hidden, int mode, boolean isPrint) {
        if ( host == null ) {
            return;
        }
        float left = (int) (posX * zoom + 0.5);
        float top = (int) (posY * zoomY + 0.5);
        FontGraphics fg = (FontGraphics) graphics;
        com.android.a.a.d.a clone = fg.getTransform();
        Object state = com.android.a.a.d_2.a(fg);
        fg.rotate(rotate);
        rightToLeft = sheet.isRightToLeft();
        mirrorWidth = (int) visibleColumnsWidth(sheet.getScaleX() * zoom);
        float vHeight = visibleRowsHeight(sheet.getScaleY() * zoom);
        int tableWidth = mirrorWidth;
        if ( tableWidth != 0 && vHeight != 0 ) {
            if ( sheet.ah() ) {
                return;
            }
            int clipX;
            int clipY;
            int clipW;
            int clipH;
            // Left to right, the clip starts one pixel up and left and grows by one so the top and
            // left gridlines fit. Right to left, it keeps the origin and widens by two.
            if ( rightToLeft ) {
                clipX = (int) left;
                clipY = (int) top;
                clipW = mirrorWidth + 2;
                clipH = (int) vHeight;
            } else {
                clipX = (int) left - 1;
                clipY = (int) top - 1;
                clipW = mirrorWidth + 1;
                clipH = (int) vHeight + 1;
            }
            fg.clipRect(clipX, clipY, clipW, clipH);

            x image = sheet.getWorkbook().getPicture();
            if ( image != null && !sheet.getViewModel(sheetIndex).isVertical() ) {
                tileImage(fg, image, sheetView, (int) left, (int) top, mirrorWidth, (int) vHeight);
            }
            // Maps modes 4..6 to 0..2 and modes from 7 up by subtracting 7; lower modes pass
            // unchanged, so 5 and 8 both become 1.
            int subMode = mode >= 4 && mode < 7 ? mode - 4 : mode >= 7 ? mode - 7 : mode;
            fg.translate(left, top);
            paintContent(fg, zoom, subMode, isPrint);
            fg.setTransform(clone);
            com.android.a.a.d_2.a(fg, state);
            return;
        }
        if ( tableWidth != 0 ) {
            fg.setColor(g.j);
            int lx = (int) left;
            int ly = (int) top + 1;
            fg.drawLine(lx, ly, mirrorWidth + lx, ly);
        } else if ( vHeight != 0 ) {
            fg.setColor(g.j);
            int lx = (int) left + 1;
            fg.drawLine(lx, (int) top, lx, (int) (top + vHeight));
        }
    }

    @Override
    public void resetSize(float width, float height) {
        float w = visibleColumnsWidth(1f);
        if ( w != 0f ) {
            sheet.setScaleX((width - cachedHeight()) / w);
        }
        float h = visibleRowsHeight(1f);
        if ( h != 0f ) {
            sheet.setScaleY((height - cachedWidth()) / h);
        }
    }

    @Override
    public void resetSize(float px, float py, float editorWidth, float editorHeight, double zoom) {
        float w = visibleColumnsWidth((float) zoom);
        if ( w != 0 ) {
            sheet.setScaleX((editorWidth - cachedHeight()) / w);
        }
        float h = visibleRowsHeight((float) zoom);
        if ( h != 0 ) {
            sheet.setScaleY((editorHeight - cachedWidth()) / h);
        }

        double realZoom;
        // A zoom different from the view's own is applied without undo and read back. Otherwise
        // the smaller of the two scales times the zoom is used.
        if ( sheet.getViewZoom(sheetIndex) != zoom ) {
            sheetView.setZoomNoUndo((float) zoom);
            realZoom = sheetView.getZoom();
        } else
            realZoom = Math.min(sheet.getScaleX(), sheet.getScaleY()) * zoom;
        int headerHeight = sheetView.getColumnHeaderHeight();
        int rowHeaderWidth = sheetView.getRowHeaderWidth();

        int width = visibleColumnsWidthPx((float) realZoom)
                + rowHeaderWidth + sheetView.getScrollBarWidth(sheetIndex);
        int height = visibleRowsHeightPx((float) realZoom)
                + headerHeight + sheetView.getScrollBarHeight(sheetIndex);
        // The overlay is made larger than the sheet view by the overlay margin EmbedTableOverlay.handleSize
        // on every side, with twice that margin at the bottom. The view is placed at that margin
        // inside the overlay.
        overlay.layout((int) (px - rowHeaderWidth) - EmbedTableOverlay.handleSize,
                (int) (py - headerHeight) - EmbedTableOverlay.handleSize,
                (int) (px - rowHeaderWidth) + width + EmbedTableOverlay.handleSize,
                (int) (py - headerHeight) + height + (EmbedTableOverlay.handleSize * 2));
        sheetView.layout(EmbedTableOverlay.handleSize, EmbedTableOverlay.handleSize, EmbedTableOverlay.handleSize + width, EmbedTableOverlay.handleSize + height);
        overlay.requestLayout();
        // 需要激活
        if ( sheetView.getCellEditor() != null && sheetView.getCellEditor().getView() != null ) {
            sheetView.getCellEditor().getView().requestFocus();
        }
    }

    @Override
    public int getRowCount() {
        return rowCount;
    }

    @Override
    public void setRowHeightIndex(int objectId) {
        if ( objectId > 0 ) {
            int[] ids = objectIds;
            if ( ids == null ) {
                objectIds = new int[]{objectId};
            } else {
                ids[0] = objectId;
            }
            SheetMediator mediator = autoSheetView;
            if ( mediator != null ) {
                AutoShapeManager model = (AutoShapeManager) mediator.getModel();
                if ( model != null ) {
                    EditableObject object = model.getObjectById(objectId);
                    if ( object != null ) {
                        int objRow = object.getStartRow(); // choice: bp/bq were the anchor cell row and column
                        int objCol = object.getStartColumn();
                        if ( objRow > 0 ) {
                            objRow--;
                        }
                        if ( objCol > 0 ) {
                            objCol--;
                        }
                        int rowPos = sheetView.getRowY(0, objRow, false); // choice: d/b were the row y and column x of region 0
                        int colPos = sheetView.getColumnX(0, objCol, false);
                        ObjectLayout viewModel = sheetView.getSheetViewModel();
                        viewModel.setChildSpan(0, objRow, objCol);
                        viewModel.setChildOrigin(0, colPos, rowPos);
                    }
                }
            }
        } else {
            objectIds = null;
        }
    }

    @Override
    public void setRowCount(int rows) {
        rowCount = rows;
    }

    @Override
    public void setOrigin(int x, int y) {
        // 改变编辑器位置。
        int headerHeight = sheetView.getColumnHeaderHeight();
        int rowHeaderWidth = sheetView.getRowHeaderWidth();
        overlay.layout((x - rowHeaderWidth) - EmbedTableOverlay.handleSize,
                (y - headerHeight) - EmbedTableOverlay.handleSize, (x - rowHeaderWidth)
                        - EmbedTableOverlay.handleSize + overlay.getWidth(),
                (y - headerHeight) - EmbedTableOverlay.handleSize + overlay.getHeight());
        sheetView.layout(EmbedTableOverlay.handleSize, EmbedTableOverlay.handleSize, EmbedTableOverlay.handleSize
                + sheetView.getWidth(), EmbedTableOverlay.handleSize + sheetView.getHeight());
        overlay.requestLayout();
    }

    @Override
    public void bindDocument(Context context, DoorsDocument doc) {
        Workbook book = doc.getWorkBook();
        if ( book == null ) {
            book = new WorkBook(doc, 0, false);
        }
        if ( (sheet = book.getSheet(sheetIndex)) == null ) {
            sheet = book.addTableSheet(sheetIndex);
            ((WorkBook) book).addBookViewModel(sheetIndex);
            sheet.a(false, sheetIndex);
        }
        cursor = book.getLibSet();
        sheetView = (SheetView) (host = new SheetHost(context, doc, null, sheetIndex)).b();
        if ( savedScrollX != 0 || savedScrollY != 0 ) {
            ((ObjectLayout) sheet.getViewModel(sheetIndex)).setChildSpan(0, savedScrollX, savedScrollY);
            savedScrollY = 0;
            savedScrollX = 0;
        }
        gridPainter = new GridPainter(false);
        autoSheetView = new SheetMediator((AutoShapeManager) sheet.getAutoShapeManager());
        drawView = new SheetDrawView(context, autoSheetView, true);
    }

    @Override
    public void bindSheet(Context context, emo.book.model.SheetView sheet) {
        DoorsDocument doc = sheet.getOwner();
        Workbook book = sheet.getWorkbook();
        if ( book == null ) {
            book = new WorkBook(doc);
        }
        sheetIndex = sheet.getSheetIndex();
        this.sheet = sheet;
        cursor = sheet.getWorkbook().getLibSet();
        book.removeTableModelListener(sheetView = (SheetView) (host = new SheetHost(context, book, sheetIndex)).b());
        gridPainter = new GridPainter(false);
        autoSheetView = new SheetMediator((AutoShapeManager) sheet.getAutoShapeManager());
        drawView = new SheetDrawView(context, autoSheetView, true);
        autoSheetView.getModel().removeStateChangeListener(drawView);
    }

    @Override
    public void beginEdit(ViewGroup container, float px, float py, float width, float hight,
                          double zoom, float editZoom) {

        if (MainApp.getInstance().getAppType() == 1) {
            editZoom = 140 / 100f;
        }

        if ( overlay != null && overlay.isDirty() ) {
            return;
        }
        int firstRow = sheet.getViewModel(sheetIndex).getChildFirst(0);
        int firstCol = sheet.getViewModel(sheetIndex).getChildSecond(0);
        if ( this.host == null ) {
            initViews(container.getContext());
        }
        this.savedId = sheetView.getId();
        sheetView.setId(R.id.a0000_pg_chart_embedtable_table);
        editing = true;
        sheetView.getModel().setActiveViewID(sheetIndex);
        sheetView.setZoomNoUndo(editZoom);
        float z = sheetView.getZoom();

        // 准备一个编辑器框
        sheetView.getRowHeader().updateZoom();
        sheetView.getColumnHeader().updateMetrics();
        int headerHeight = sheetView.getColumnHeaderHeight();
        int rowHeaderWidth = sheetView.getRowHeaderWidth();
        float px1 = px - rowHeaderWidth;
        float py1 = py - headerHeight;
        float ww = visibleColumnsWidthPx(z) + rowHeaderWidth
                + sheetView.getScrollBarWidth(sheetIndex);
        float hh = visibleRowsHeightPx(z) + headerHeight
                + sheetView.getScrollBarHeight(sheetIndex);

        if ( overlay == null ) {
            overlay = new EmbedTableOverlay(container, this, sheetIndex);
        }
        // A view that already has a parent cannot be added again on Android, so an earlier
        // placement is taken down first.
        if ( sheetView.getParent() != null ) {
            overlay.removeView(sheetView);
            container.removeView(overlay);
        }
        overlay.layout((int) px1 - EmbedTableOverlay.handleSize, (int) py1
                        - EmbedTableOverlay.handleSize, (int) px1 + (int) ww + EmbedTableOverlay.handleSize,
                (int) py1 + (int) hh + (EmbedTableOverlay.handleSize * 2));

        sheetView.layout(EmbedTableOverlay.handleSize, EmbedTableOverlay.handleSize,
                EmbedTableOverlay.handleSize + (int) ww, EmbedTableOverlay.handleSize
                        + (int) hh);

        // The view is added to the overlay before the overlay joins the container, so both are
        // laid out by the one requestLayout that follows.
        overlay.addView(sheetView);

        container.addView(overlay);
        sheetView.onWindowFocus(AppSettings.getFocusState()); // choice: the pair SheetView's constructor calls after setup
        sheetView.l();
        container.requestLayout();
        container.invalidate((int) px1 - EmbedTableOverlay.handleSize, (int) py1
                - EmbedTableOverlay.handleSize, (int) px1 + (int) ww + EmbedTableOverlay.handleSize, (int) py1
                + (int) hh + (EmbedTableOverlay.handleSize * 2));

        // Records the first row, first column and counts as they are before editing; createLayout
        // compares the later counts against them.
        editTask = new EmbedTableEdit(this, container, firstRow, firstCol, rowCount, colCount);

        cacheRowSpan = -1;
        cacheFirstRow = -1;
        cacheColSpan = -1;
        cacheFirstCol = -1;
    }

    @Override
    public void stopEdit(ViewGroup container) {
        if ( overlay.isDirty() ) {
            return;
        }
        if (!sheetView.D()) {
            sheetView.E();
        }
        if (drawView != null) {
            drawView.updateObjectsPaint(false, sheetView);
        }
        container.removeView(overlay);
        overlay.removeView(sheetView);
        sheetView.getMediator().setFormatPainterMode(0);
        ((AutoShapeManager) sheetView.getMediator().getModel()).setFormatObject((EditableObject) null);
        SelectionManager selectRange = sheetView.getSelectRange();
        if (selectRange != null ) {
            // choice: the editor's reference ranges are cleared (setRanges with none).
            selectRange.setRanges((CellRange[]) null);
        }
        sheetView.getMediatorComponent().stopEdit();
        sheetView.getMediatorComponent().a(false, false, true);
        sheetView.m();
        host.unselect();
        sheet.getWorkbook().getPasteManager().dispose();

        // 编辑子表时产生的undo用完后直接丢掉
        EditUndoHelper.getUndoManager()
                .discardAllEditsInCertainSheet(sheetView.getModel().getBookName(), sheetIndex);

        editing = false;

        // 行列数不能超出表格范围
        int row = sheet.getViewModel(sheetIndex).getChildFirst(0);
        // For example, a first row of 1048570 and 10 rows reduce rowCount to 6, ending at row
        // 1048575.
        if ( rowCount + row - 1 > 1048575 ) {
            rowCount = 1048575 - row + 1;
        }
        int col = sheet.getViewModel(sheetIndex).getChildSecond(0);
        if ( colCount + col - 1 > 16383 ) {
            colCount = 16383 - col + 1;
        }

        // 子表尺寸和对象同步
        if(solidObject != null && solidObject.getContainer() != null){
            p.b resize = (p.b) solidObject.getBounds();
            solidObject.setNotifying(false);
            solidObject.setFrame(resize.a, resize.b, visibleColumnsWidth(sheet.getScaleX()),
            		visibleRowsHeight(sheet.getScaleY()));
            solidObject.setNotifying(true);
        }

        container.requestLayout();
        container.invalidate();
        sheetView.setId(savedId);

    }

    @Override
    public Edit createLayout(ViewGroup container) {
        stopEdit(container);
        // 都没有变化
        if ( editTask.getOldRowCount() == rowCount
                && editTask.getOldColumnCount() == colCount ) {
            return null;
        }
        return editTask;
    }

    @Override
    public void dispose() {
        releaseResources(true);
    }

    /**
     * Removes this table's sheet from its workbook, with the flag passed through, unhooks the
     * editing view from the model listeners, and disposes the sheet; every reference is then set
     * to null.
     */
    public void releaseResources(boolean removeSheet) {
        gridPainter = null;
        lineColor = null;
        lastHit = null;
        overlay = null;
        solidObject = null;
        if ( sheet != null ) {
            drawView = null;
            autoSheetView = null;
            Workbook wb = sheet.getWorkbook();
            if ( wb != null ) {
                wb.removeSheet(sheet.getSheetIndex(), removeSheet);
                wb.removeEmbedTableModelListener(sheetView);
            }
            if ( host != null ) {
                host.actionEvent(31, null);
            }
            sheet.dispose();
        }
        host = null;
        sheetView = null;
        sheet = null;
        editTask = null;
        cursor = null;
        lineColor = null;
        paintRect = null;
    }

    @Override
    public void setSavedScroll(int x, int y) {
        savedScrollX = x;
        savedScrollY = y;
    }

    public EditableObject findObject() {
        if ( objectIds == null ) {
            return null;
        }
        EditableObject[] os = ((AutoShapeManager) sheet.getAutoShapeManager()).getCurrentObjects();
        if ( os != null && os.length > 0 ) {
            for ( EditableObject o : os ) {
                if ( o.getId() == objectIds[0] ) {
                    return o;
                }
            }
        }
        return null;
    }

    /**
     * Zoom is the view zoom times the smaller scale. When the columns or rows have no size, the
     * search starts colCount (or rowCount) past the view model's first cell for the next one not
     * flagged and stores it, unless the search reached the last sheet column or row. The overlay
     * is then made two margins wider and three margins taller than the view.
     */
    protected void relayout() {
        float z = sheet.getViewZoom(sheetIndex) * Math.min(sheet.getScaleY(), sheet.getScaleX());
        int headerHeight = sheetView.getColumnHeaderHeight();
        int rowHeaderWidth = sheetView.getRowHeaderWidth();
        int headerHeightS = sheetView.getScrollBarHeight(sheetIndex);
        int rowHeaderWidthS = sheetView.getScrollBarWidth(sheetIndex);
        float ww = visibleColumnsWidth(z);
        if (ww == 0) {
            int c = sheet.getViewModel(sheetIndex).getChildSecond(0) + colCount;
            while (sheet.isColumnVisible(c) && c < 16383)
                ++c;
            if (c != 16383) {
                sheet.getViewModel(sheetIndex).setChildValue(0, c);
            }
        }
        ww += rowHeaderWidth + rowHeaderWidthS;
        float hh = visibleRowsHeight(z);
        if (hh == 0) {
            int r = sheet.getViewModel(sheetIndex).getChildFirst(0) + rowCount;
            while (sheet.isRowHidden(r) && r < 1048575)
                ++r;
            if (r != 1048575) {
                sheet.getViewModel(sheetIndex).setChildWidth(0, r);
            }
        }
        hh += headerHeight + headerHeightS;
        int ol = sheetView.getLeft();
        int ot = sheetView.getTop();

        // The carrying shape is resized to getWidth and getHeight, which include span extras and
        // return at least 1.
        if(solidObject != null && solidObject.getContainer() != null){
            p.b resize = (p.b) solidObject.getBounds();
            solidObject.setNotifying(false);
            solidObject.setFrame(resize.a, resize.b, getWidth(), getHeight());
            solidObject.setNotifying(true);
        }

        if (overlay != null) {
            overlay.layout(overlay.getLeft(), overlay.getTop(),
                    overlay.getLeft() + (int) ww + EmbedTableOverlay.handleSize * 2,
                    overlay.getTop() + (int) hh + EmbedTableOverlay.handleSize * 2 + EmbedTableOverlay.handleSize);
            ((View) overlay.getParent()).postInvalidate();
        }
        sheetView.layout(ol, ot, (int) ww + ol, (int) hh + ot);
    }

    /**
     * Stores the zoom as the view model's scale only when it differs, and does nothing without a
     * sheet.
     */
    public void applyZoom(float z) {
        if ( sheet == null ) {
            return;
        }
        if ( sheet.getViewZoom(sheetIndex) != z ) {
            ObjectLayout layout = (ObjectLayout) sheet.getViewModel(sheetIndex);
            if ( layout != null ) {
                layout.setScale(z);
            }
        }
    }

    @Override
    public void clear(DoorsRecord fromDoor, int frompos, int len) {
        dispose();
    }

    @Override
    public int getContentType() {
        return 13;
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    @Override
    public DoorsObject clone(DoorsRecord srcDoor, int srcPos, DoorsRecord destDoor,
                             int destPos, int nBlocks) {
        EmbedTable clone = new EmbedTable();
        clone.rowCount = this.rowCount;
        clone.colCount = this.colCount;
        clone.objectIds = (int[]) emo.commonkit.CloneUtil.deepCopy(objectIds);
        if ( sheet == null ) {
            if ( srcDoor == null ) {
                return null;
            }
            if ( srcDoor.getOwner() == null ) {
                return null;
            }
            sheet = srcDoor.getOwner().getWorkBook().getSheet(sheetIndex);
            if ( sheet == null ) {
                return null;
            }
        }
        Workbook wb = destDoor.getOwner().getWorkBook();
        if ( wb == null ) {
            wb = new WorkBook(destDoor.getOwner());
        }
        clone.sheet = wb.cloneTableSheet((emo.book.model.SheetView) sheet, -1);
        clone.cursor = clone.sheet.getWorkbook().getLibSet();
        clone.sheetIndex = clone.sheet.getSheetIndex();
        clone.solidObject = null;
        return clone;
    }

    @Override
    public Object clone() {
        EmbedTable copy = new EmbedTable(sheet.getOwner(), rowCount, colCount, sheet.getViewZoom(sheetIndex));
        copy.objectIds = (int[]) emo.commonkit.CloneUtil.deepCopy(objectIds);
        return copy;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    @Override
    public void setSolidObject(Object object) {
        solidObject = (EditableObject) object;
    }

    @Override
    public Object getSolidObject() {
        return solidObject;
    }

    @Override
    public void adjustBeforeSave(DoorsRecord fromDoor, int srcPos, int nBlocks) {
    }

    @Override
    public void adjustAfterSave(DoorsRecord toDoor, int dstPos, int nBlocks) {
    }

    @Override
    public void fireAttrChange(int type) {
    }

    @Override
    public void adjustAfterOpen(DoorsRecord fromDoor, int srcPos, int nBlocks) {

        DoorsDocument doc = fromDoor.getOwner();
        Workbook wb = doc.getWorkBook();
        if ( wb == null ) {
            wb = new WorkBook(doc);
        }
        sheet = wb.getSheet(sheetIndex);
        if ( sheet == null ) {
            sheet = wb.addTableSheet(sheetIndex);
        }
        cursor = wb.getLibSet();
    }

    @Override
    public byte[] getBytes(DoorsRecord fromDoor, int pos) {

        adjustBeforeSave(fromDoor, -1, -1);

        ByteBuf buf = new ByteBuf();
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, sheetIndex);

        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, rowCount);

        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, colCount);

        adjustAfterSave(fromDoor, -1, -1);

        return buf.toByteArray();
    }

    @Override
    public void prepareMove(DoorsRecord fromDoor, int startPos, DoorsRecord toDoor,
                            int dstPos, int nBlocks, int flags) {

    }

    @Override
    public void releaseView() {
        gridPainter = null;
        lineColor = null;
        lastHit = null;
        overlay = null;
        solidObject = null;
        if ( sheet != null ) {
            if ( drawView != null ) {
                drawView.dispose();
            }
            drawView = null;
            autoSheetView = null;
            if ( host != null ) {
                host.actionEvent(31, null);
            }
        }
        host = null;
        sheetView = null;
        sheet = null;
        editTask = null;
        cursor = null;
        lineColor = null;
        paintRect = null;
    }

    @Override
    public void releaseEditor() {
        gridPainter = null;
        lineColor = null;
        lastHit = null;
        overlay = null;
        solidObject = null;
        if ( drawView != null ) {
            sheetView.dispose();
        }
        drawView = null;
        autoSheetView = null;
        host = null;
        sheetView = null;
        sheet = null;
        cursor = null;
    }

    @Override
    public int getSharedAttrIndex() {
        return 0;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public int getDoorsObjectType() {
        return 4653056;
    }

    @Override
    public int getFirstRow() {
        return startRowHint;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    /** The table's width in view units, at least 1. */
    public int getViewWidth() {
        return (int) getWidth();
    }

    /** The table's height in view units, at least 1. */
    public int getViewHeight() {
        return (int) getHeight();
    }

    /** Offset of the first shown row inside a split fragment, copied from the table it continues. */
    private transient float topOffset;

    public float getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(float offset) {
        topOffset = offset;
    }

    public Object getSheetData() {
        return sheet;
    }

    /**
     * A Sheet binds through bindSheet and a DoorsDocument through bindDocument; any other object
     * leaves the table unbound.
     */
    public void initialize(Context context, Object data) {
        if (data instanceof Sheet) {
            bindSheet(context, (emo.book.model.SheetView) data);
        } else if (data instanceof DoorsDocument) {
            bindDocument(context, (DoorsDocument) data);
        }
    }

}
