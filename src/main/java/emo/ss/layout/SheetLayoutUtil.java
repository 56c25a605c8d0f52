/*
 * Static helpers that lay out and navigate a spreadsheet view: they sum widths and heights over
 * index ranges, work out how far a cell's text may spill into its neighbours, place points in
 * split or frozen panes, format range references, and find the next or previous boundary of data.
 * The spill path runs from getCellSpanBoundsEx through canDrawAsText, getAlignType,
 * findWrappedRow, findLastContentRow and findRowBoundary, and returns both bounds packed into one
 * long. State is shared through static fields: scratchOffset, which both offset methods fill and
 * return; cachedRenderer; the R1C1 settings; two private tables; and two Hashtables registered as
 * MainApp services. Because of these fields, a result object or renderer from one call can be
 * changed by a later call.
 */
package emo.ss.layout;

import android.view.View;

import com.android.a.a.ac;
import com.android.a.a.d.n;

import emo.book.model.CellAttribute;
import emo.book.model.ViewFactory;
import emo.book.model.CompoundValue;
import emo.book.model.ControlObject;
import emo.book.model.Sheet;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CharCodes;
import emo.ui.sizes.SheetSizes;
import app.doors.CellRange;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.resource.measure.ChangeHistoryStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.formula.FormulaFormatter;
import emo.ss.model.cache.shared.SharedCache;
import emo.ss.model.event.SelectRangeEvent;
import emo.ss.model.event.SelectRangeListener;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.i.sheetlimit.SheetExtent;
import emo.ss.render.CellRenderView;
import emo.ss.render.RangeCache;
import emo.ss.view.render.ViewportRenderView;
import emo.style.CellSpan;
import emo.style.DoorRecord;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every member except changeSelectRange is static, and that listener method is empty, so
 * registering an instance has no effect on selections.
 */
public final class SheetLayoutUtil implements SelectRangeListener {

    /**
     * Spill direction for a style's horizontal alignment:
     * 1 to the left, 2 to the right, 3 both ways, 4 center across selection, 5 fill.
     */
    private static int getAlignType(TextStyle style, boolean isRTL, boolean isArabic) {
        // Worked cases: type 0 with negative leading gives 1. Type 1 gives 1 for a right-to-left
        // non-Arabic sheet or any Arabic charset, else 2. For example, type 1 with isRTL false and
        // isArabic false gives 2.
        int type;

        if (style != null) {
            type = style.type;
            if (type == 0 || type == 1) {
                if (type == 0 && style.leading < 0) {
                    return 1;
                }
                if (type == 0) {
                    if (!isArabic && isRTL)
                        return 1;
                    else
                        return 2;
                }
                else {
                    if (!isArabic && isRTL)
                        return 1;
                    else
                        return isArabic ? 1 : 2;
                }
            }
            else {
                // Types 2, 4 and 6 map straight to 3, 5 and 4. Type 3 is mirrored: it gives 2 for
                // right-to-left non-Arabic, 1 for left-to-right non-Arabic, and 2 for Arabic.
                // Types 5 and 7 return 1 only with a negative leading, otherwise they fall through
                // to the default.
                if (type == 2)
                    return 3;
                if (type == 4)
                    return 5;
                if (type == 6)
                    return 4;
                if (type == 3) {
                    if (!isArabic && isRTL)
                        return 2;
                    else
                        return !isArabic ? 1 : 2;
                }
                if ((type == 5 || type == 7) && style.leading < 0) {
                    return 1;
                }
            }
        }
        // Default for a null style or an unmatched type: 1 when right-to-left and not Arabic, else
        // 2.
        return !isArabic && isRTL ? 1 : 2;
    }

    /**
     * Scans from y+1 up to 16383 and returns the first index that stops the scan, or 16384 when
     * none does. Indexes for which isColumnVisible returns true are passed over, as in the other
     * scans of this class.
     */
    public static int findNextVisibleRow(SheetView sheet, int x, int y, boolean active) {
        Workbook workbook = sheet.getWorkbook();
        workbook.getLibSet();
        TextStyle style = null;
        while (y < 16383) {
            ++y;
            CellAttribute cell = sheet.getCell(x, y);
            if (!sheet.isColumnVisible(y)) {
                // An index stops the scan if it has no cell, has a value, or has a style that is
                // null, not type 4, or wrapped. Only unwrapped type-4 empty cells let the scan
                // continue.
                if (cell == null) {
                    return y;
                }
                Object cv = cell.getCellValue();
                if (cv != null && cv != "") {
                    return y;
                }
                style = sheet.getCellStyle(x, y);
                if (style == null || style.type != 4 || style.wrap) {
                    return y;
                }
            }
            CellAttribute attr = sheet.getRawCell(x, y);
            // style still holds the value read in the branch above, possibly for an earlier index,
            // or null if that branch never ran. When active is set, an index with no raw cell also
            // stops the scan if that remembered type-4 style does not need a shared attribute.
            if (active && attr == null && style != null && style.type == 4 && !style.needsSharedAttr(workbook)) {
                return y;
            }
        }
        return 16384;
    }

    /**
     * Disposes every object in the two private tables before clearing them, and resets SharedCache
     * between the renderer disposal and the clear. The MainApp service tables filled by
     * getGlobalRenderer and getServiceForClass are left alone.
     */
    public static void disposeAll() {
        Enumeration<ControlObject> views = viewCache.elements();
        while (views.hasMoreElements()) {
            ControlObject view = views.nextElement();
            view.dispose();
        }
        viewCache.clear();

        Enumeration<ViewFactory> renderers = rendererCache.elements();
        while (renderers.hasMoreElements()) {
            ViewFactory renderer = renderers.nextElement();
            renderer.dispose();
        }
        SharedCache.reset();
        rendererCache.clear();
    }

    /**
     * Uses the given renderer's measurement and falls back to the global CellRenderView when none
     * is passed. A null measurement gives -1, so callers can tell "unmeasurable" apart from a
     * height of zero.
     */
    private static int getTextRowHeight(SheetView sheet, int col, int row, boolean isNewView, CellRenderView renderView) {
        if (renderView == null) {
            return getTextRowHeight(sheet, col, row, isNewView);
        }

        float[] f = renderView.measureText(sheet, col, row, isNewView, true);
        return f == null ? -1 : (int) (f[0] + 0.5);

    }

    /**
     * Takes element 0 of the measurement and rounds half up, so 14.6 becomes 15. The global
     * renderer is looked up through getGlobalRenderer on every call.
     */
    public static int getTextRowHeight(SheetView sheet, int col, int row, boolean isNewView) {
        float[] f = ((CellRenderView) getGlobalRenderer(CellRenderView.class)).measureText(sheet, col, row, isNewView, true);
        return f == null ? -1 : (int) (f[0] + 0.5);
    }

    public static int getColumnWidth(SheetView sheet, int column) {
        int ret = getRowHeightScaled(sheet, column, 1.0F, 1.0F);
        return ret;
    }

    /**
     * Returns 0 for a null sheet, for a sheet width of 0, or when isColumnVisible reports true for
     * the index. Otherwise it rounds getColumnWidth(column, true) times both scales, so 64.4 at
     * unit scale gives 64.
     */
    private static int getRowHeightScaled(SheetView sheet, int column, float scaleX, float scaleY) {
        if (sheet != null) {
            if (sheet.getSheetWidth() != 0) {
                if (sheet.isColumnVisible(column)) {
                    return 0;
                } else {
                    return (int) (sheet.getColumnWidth(column, true) * scaleY * scaleX + 0.5);
                }
            }
        }
        return 0;
    }

    public static int getRowHeight(SheetView sheet, int row) {
        int ret = getColumnWidthScaled(sheet, row, 1.0F, 1.0F);
        return ret;
    }

    /**
     * Same pattern along the other axis: 0 for a null sheet, a sheet height of 0, or an index for
     * which isRowHidden is true. Otherwise it returns the rounded getRowHeight(index, false) times
     * both scales.
     */
    private static int getColumnWidthScaled(SheetView sheet, int column, float scaleX, float scaleY) {
        if (sheet != null) {
            if (sheet.getSheetHeight() != 0) {
                if (sheet.isRowHidden(column)) {
                    return 0;
                } else {
                    return (int) (sheet.getRowHeight(column, false) * scaleY * scaleX + 0.5);
                }
            }
        }
        return 0;
    }

    public static int getColumnSpanWidth(SheetView sheetView, int startcolumn, int endcolumn) {
        return sumColumnWidths(sheetView, startcolumn, endcolumn, 1.0F);
    }

    /**
     * Inclusive sum of getColumnWidthScaled for each index. A start greater than the end gives 0.
     */
    public static int getColumnSpanDefault(SheetView sheetView, int startcolumn, int endcolumn) {
        int height = 0;
        for (int i = startcolumn; i <= endcolumn; ++i) {
            height += getColumnWidthScaled(sheetView, i, 1.0F, 1.0F);
        }
        return height;
    }

    /**
     * Each index is rounded before it is added, so errors add up. Three entries of 10.4 at scale 1
     * give 30, whereas rounding the total would give 31. Indexes for which isRowHidden is true add
     * nothing.
     */
    public static int sumColumnWidths(SheetView sheet, int fromColumn, int toColumn, float scaleX) {
        int width = 0;
        for (int i = fromColumn; i <= toColumn; ++i) {
            if (sheet.isRowHidden(i)) {
                continue;
            }
            width += (int) (sheet.getRowHeight(i, false) * scaleX + 0.5);
        }
        return width;
    }

    public static int sumRowWidths(SheetView sheet, int fromColumn, int toColumn) {
        return sumRowHeights(sheet, fromColumn, toColumn, 1.0F);
    }

    /**
     * Inclusive sum through getRowHeightScaled, so a sheet width of 0 makes every term 0.
     */
    public static int sumColumnWidthsDefault(SheetView sheet, int i, int y) {
        int width = 0;
        for (int start = i; start <= y; ++start) {
            width += getRowHeightScaled(sheet, start, 1.0F, 1.0F);
        }
        return width;
    }

    /**
     * Mirror of sumColumnWidths: it skips indexes for which isColumnVisible is true and rounds
     * each getColumnWidth(r, false) times scaleY on its own.
     */
    public static int sumRowHeights(SheetView sheet, int fromRow, int toRow, float scaleY) {
        int height = 0;
        for (int r = fromRow; r <= toRow; ++r) {
            if (sheet.isColumnVisible(r)) {
                continue;
            }
            height += (int) (sheet.getColumnWidth(r, false) * scaleY + 0.5);
        }
        return height;
    }

    /**
     * Returns one past the last index in this line that holds a non-empty value or a merged cell,
     * extended by merged ranges or wrapped cells beyond it. findWrappedRow uses the result as its
     * search limit.
     */
    public static int findLastContentRow(SheetView sheet, TableCursor libset, int col) {
        TextStyle style = sheet.getRowStyle(col);
        // A style that wraps and has fullColumn set returns 16383 at once, so the spill search is
        // bounded only by the sheet edge.
        if (style != null && style.wrap && style.fullColumn) {
            return 16383;
        }

        Vector<CellRange> ranges = sheet.getMergedRanges();
        int lastCell = 0;
        int rangeCount = ranges == null ? 0 : ranges.size();

        int row;
        int lastrow = -1;
        CellAttribute cell;
        // Walks down from the last stored position. A cell counts when its value is neither null
        // nor equal to "", or when it is merged while merged ranges exist.
        for (row = sheet.getRowLength(col) - 1; row >= 0; --row) {
            Object cellValue = null;
            cell = sheet.getRawCell(col, row);
            if (cell != null) {
                cellValue = cell.getCellValue();
            }
            if (cellValue != null && !cellValue.equals("")
                    || rangeCount > 0 && cell != null && sheet.isMerged(col, row)) {
                break;
            }
        }
        // If nothing was found, row ends at -1 and lastCell stays 0. Otherwise lastCell is the
        // found index plus one.
        if (row >= 0) {
            lastCell = row + 1;
        }
        if (rangeCount == 0) {
            return lastCell;
        }
        // getRowLength(-1) serves as the reference count. A lastCell already at or past it cannot
        // be raised, so it is returned unchanged.
        int cellCount = sheet.getRowLength(-1);
        if (lastCell >= cellCount) {
            return lastCell;
        }
        // When there are at most twice as many merged ranges as that count, the code takes the
        // largest c1() among ranges whose r0..r1 covers col, plus one. For example, lastCell 3 and
        // a covering range with c1 7 give 8. With no covering range, lastrow goes from -1 to 0.
        if (rangeCount <= cellCount * 2) {
            for (CellRange range : ranges) {
                if (col >= range.r0() && col <= range.r1() && range.c1() > lastrow) {
                    lastrow = range.c1();
                }
            }
            lastrow++;
        } else {
            // With many merged ranges, the code instead scans down for the last cell whose style
            // wraps and uses its index plus one.
            for (int r = cellCount - 1; r >= 0; --r) {
                cell = sheet.getCell(col, r);
                if (cell != null) {
                    TextStyle cellStyle = libset.cellAt(cell.getAttrIndex());
                    if (cellStyle != null && cellStyle.wrap) {
                        lastrow = r + 1;
                        break;
                    }
                }
            }
        }
        return Math.max(lastrow, lastCell);
    }

    /**
     * Finds the first index after y for which isColumnVisible is false. It passes over empty
     * existing cells whose style is type 6 and not wrapped, so that alignment continues through
     * them. Returns 16384 when nothing qualifies.
     */
    public static int findNextNonEmptyRow(SheetView sheet, int x, int y) {
        while (y < 16383) {
            ++y;
            CellAttribute cell = sheet.getCell(x, y);
            if (!sheet.isColumnVisible(y)) {
                if (cell != null) {
                    Object cv = cell.getCellValue();
                    if (cv == null || cv == "") {
                        TextStyle style = sheet.getCellStyle(x, y);
                        if (style != null && style.type == 6 && !style.wrap) {
                            continue;
                        }
                    }
                }
                return y;
            }
        }
        return 16384;
    }

    /**
     * Returns the exclusive neighbours that bound a cell's painted text. With no cell attribute,
     * these are just row-1 and row+1. Text that is too wide for its column is widened by pixel
     * budgets, and findWrappedRow stops it at the first neighbour that blocks spilling.
     */
    public static long getCellSpanBoundsEx(
            SheetView sheetView, TableCursor libset, CellAttribute cellattr, Object acRecord,
            int row, int col, boolean extend, CellRenderView renderView, boolean imexport
            ) {
        int left = row - 1;
        int endcol = row + 1;
        if (cellattr != null) {
            TextStyle style;
            int colWidth = sheetView.getColumnWidth(row);
            boolean isRTL = sheetView.isRightToLeft();
            // Without an explicit record, the conditional-format style is used. A record that is
            // not a TextStyle leaves style null, which then takes the default alignment path.
            if (acRecord == null) {
                style = ConditionalFormatter.getEffectiveStyle(sheetView, col, row);
            } else {
                style = acRecord instanceof TextStyle ? (TextStyle) acRecord : null;
            }
            // The Arabic test reads the style's charset, or the workbook default's charset when
            // there is no style, and compares it with 1.
            boolean isArabic = (style == null ? sheetView.getWorkbook().getDefAttr().charset : style.charset) == 1;
            Object cv = cellattr.getCellValue();
            boolean isText = canDrawAsText(sheetView, col, row, style, cv, extend);

            int textwidth = 0;
            // Text is measured only when canDrawAsText allows spilling. Otherwise textwidth stays
            // 0 and only the center-across or fill branch can still widen the bounds.
            if (isText) {
                textwidth = getColumnWidthForRender(sheetView, col, row, true);
                if (cv instanceof Paragraph) {
                    if (style != null) {
                        if (!style.snap) {
                            if (style.leading != 90 && style.leading != -90) {
                                // A Paragraph value whose style is not snapped and not rotated by
                                // ±90 loses 6 pixels in net (minus 7, plus 1) before the
                                // comparison.
                                textwidth -= 7;
                                ++textwidth;
                            }
                        }
                    }
                }
            }
            int align = getAlignType(style, isRTL, isArabic);
            // For center-across and fill, the run is bounded by the next stopping index and the
            // start index (or the previous index for center-across). total is the width of the
            // indexes strictly between the two ends.
            if (align == 4 || align == 5 /*align center across or fill*/) {
                int ert_startrow;
                int ert_endrow;
                if (align == 4) {
                    ert_startrow = findNextNonEmptyRow(sheetView, col, row);
                    ert_endrow = row - 1;
                } else {
                    ert_startrow = findNextVisibleRow(sheetView, col, row, imexport);
                    ert_endrow = row;
                }
                int total;
                // An end at -1 or past 16383 means that side reached the sheet edge, so the width
                // is summed from 0 or up to 16383 instead.
                if (ert_endrow < 0 && ert_startrow > 16383) {
                    total = sheetView.getColumnsWidth(0, 16383, 1.0F);
                } else if (ert_endrow < 0) {
                    total = sheetView.getColumnsWidth(0, ert_startrow - 1, 1.0F);
                } else if (ert_startrow > 16383) {
                    total = sheetView.getColumnsWidth(ert_endrow + 1, 16383, 1.0F);
                } else {
                    total = sheetView.getColumnsWidth(ert_endrow + 1, ert_startrow - 1, 1.0F);
                }
                if (textwidth > total) {
                    int t = findWrappedRow(sheetView, libset, null, col, row, -1, -1);
                    // The excess width is shared evenly. For example, textwidth 300 over total 200
                    // gives half = 50 pixels to reach into on each side.
                    int half = (int) ((textwidth - total) / 2.0F + 0.5F);
                    int tt = findRowBoundary(sheetView, ert_endrow, half, -1, 1.0F);
                    // t is -1 when nothing blocks the left side, so the pixel boundary tt wins.
                    // Otherwise the nearer of the two (the larger index) is kept.
                    left = t <= tt ? tt : t;
                    t = findWrappedRow(sheetView, libset, null, col, row, -1, 1);
                    endcol = findRowBoundary(sheetView, ert_startrow, half, 1, 1.0F);
                    // The right bound is the pixel boundary unless a blocking index exists before
                    // it.
                    if (t < endcol) {
                        if (t != -1) {
                            endcol = t;
                        }
                    }
                }
                // These clamps keep the bounds at least as wide as the run itself, even when the
                // text fits.
                if (ert_endrow < left) {
                    left = ert_endrow;
                }
                if (ert_startrow > endcol) {
                    endcol = ert_startrow;
                }
            } else if (textwidth > colWidth) {
                // Alignment 1 or 3 spreads left and 2 or 3 spreads right. For 3, each side gets
                // (textwidth + colWidth) / 2 counted from the cell's own index. For example, 150
                // and 50 give 100 pixels, 50 of which the cell's own width uses up.
                if (align == 1 || align == 3) {
                    int t = findWrappedRow(sheetView, libset, null, col, row, -1, -1);
                    int tt;
                    if (align == 3) {
                        tt = findRowBoundary(sheetView, row, (int) ((textwidth + colWidth) / 2.0F + 0.5F), -1, 1.0F);
                    } else {
                        tt = findRowBoundary(sheetView, row, textwidth, -1, 1.0F);
                    }
                    left = t < tt ? tt : t;
                }
                if (align == 2 || align == 3) {
                    endcol = findWrappedRow(sheetView, libset, null, col, row, -1, 1);
                    int tt;
                    if (align == 3) {
                        tt = findRowBoundary(sheetView, row, (int) ((textwidth + colWidth) / 2.0F + 0.5F), 1, 1.0F);
                    } else {
                        tt = findRowBoundary(sheetView, row, textwidth, 1, 1.0F);
                    }
                    // endcol is -1 when nothing blocks, which means the pixel boundary is used.
                    // Otherwise the smaller of the two is kept.
                    if (endcol >= tt || endcol == -1) {
                        endcol = tt;
                    }
                }
            }
        }
        // left goes into the upper 32 bits and endcol is ORed in; for a non-negative endcol the
        // lower 32 bits hold it.
        return (long) left << 32 | ~0 & endcol;
    }

    public static long getCellSpanBounds(
            SheetView sheetView, TableCursor libset, CellAttribute cellattr, Object acRecord,
            int row, int col, boolean extend, CellRenderView renderView
            ) {
        return getCellSpanBoundsEx(sheetView, libset, cellattr, acRecord, row, col, extend, renderView, false);
    }

    /**
     * Starting at row, subtracts the zoomed and scaled width of each index for which
     * isColumnVisible is false, until the budget is used up or the index leaves 0..16383. For
     * example, row 5, px 100, step 1 and widths of 64 give 36 after index 5 and -28 after index 6,
     * so it returns 7. Leftward walks can return -1.
     */
    private static int findRowBoundary(SheetView sheet, int row, int px, int step, float factor) {
        float scale = sheet.getZoom();
        for (; px > 0 && (step > 0 && row <= 16383 || step < 0 && row >= 0); row += step) {
            if (!sheet.isColumnVisible(row)) {
                px -= (int) (sheet.getColumnWidth(row, false) * scale * factor + 0.5);
            }
        }
        return row;
    }

    public static int findWrappedRow(
            SheetView sheetview, TableCursor libset, emo.ss.embed.SheetView spreadsheet,
            int col, int row, int indexbox, int flags
            ) {
        // The search limit is findLastContentRow unless a non-negative indexbox is given.
        int enddefrow = indexbox < 0 ? findLastContentRow(sheetview, libset, col) : indexbox;
        int r;
        // Rightward: the limit is raised to at least 1 and the walk starts after row; nothing lies
        // beyond the limit, so -1. Leftward: the walk starts at the smaller of the limit and
        // row-1, and -1 becomes the end sentinel.
        if (flags > 0) {
            if (enddefrow == 0) {
                enddefrow = 1;
            }
            r = row + 1;
            if (r >= enddefrow) {
                return -1;
            }
        } else {
            if (row <= enddefrow) {
                enddefrow = row - 1;
            }
            if (enddefrow < 0) {
                return -1;
            }
            r = enddefrow;
            enddefrow = -1;
        }

        // With no merged ranges, mergeFlag is -1 and every isMerged check below is skipped.
        int mergeFlag = 1;
        Vector<CellRange> vr = sheetview.getMergedRanges();
        if (vr == null || vr.size() == 0) {
            mergeFlag = -1;
        }
        TextStyle cs = sheetview.getRowStyle(col);

        for (; r != enddefrow; r += flags) {
            if (r > 16383) {
                return -1;
            }
            // With an embedded view, an index counts as shown when its width is non-zero;
            // otherwise when isColumnVisible is false.
            boolean v = spreadsheet != null ? spreadsheet.getColumnWidth(r) != 0.0F : !sheetview.isColumnVisible(r);
            if (v) {
                // A row style or default style that blocks spilling stops the text at the first
                // shown index.
                if (cs != null && cs.blocksSpill()) {
                    return r;
                }
                TextStyle defStyle = libset.cellAt(sheetview.getDefaultAttrIndex());
                if (defStyle != null && defStyle.blocksSpill()) {
                    return r;
                }

                // Jumps directly to the nearest data position, taking whichever of the per-line
                // lookup and the lookup for -1 is closer in the walk direction. When neither finds
                // data, only an existing wrapped cell at r, with merges present, stops the walk.
                int tattr = flags > 0 ? sheetview.nextDataColumn(col, r) : sheetview.previousDataColumn(col, r);
                int metacol = flags > 0 ? sheetview.nextDataColumn(-1, r) : sheetview.previousDataColumn(-1, r);
                if (tattr < 0) {
                    if (metacol < 0) {
                        CellAttribute cell = sheetview.getRawCell(col, r);
                        if (cell != null) {
                            if (mergeFlag > 0) {
                                TextStyle cellStyle = libset.cellAt(cell.getAttrIndex());
                                if (cellStyle != null) {
                                    if (cellStyle.wrap) {
                                        return r;
                                    }
                                }
                            }
                        }
                        return -1;
                    }
                    tattr = metacol;
                } else {
                    if (metacol >= 0) {
                        if (flags > 0) {
                            tattr = Math.min(tattr, metacol);
                        } else {
                            tattr = Math.max(tattr, metacol);
                        }
                    }
                }
                // Data beyond the limit cannot block, so there is no stop.
                if (flags > 0 && tattr > enddefrow) {
                    return -1;
                }
                if (flags < 0 && tattr < enddefrow) {
                    return -1;
                }
                v = spreadsheet != null ? spreadsheet.getColumnWidth(tattr) != 0.0F : !sheetview.isColumnVisible(tattr);
                if (v) {
                    // A shown data position stops the walk if its value is non-empty, if its
                    // extended attribute 32715 resolves to a link, or if it is merged.
                    CellAttribute cell = sheetview.getRawCell(col, tattr);
                    if (cell != null) {
                        Object cellv = cell.getCellValue();
                        if (cellv != null) {
                            if (!cellv.equals("")) {
                                return tattr;
                            }
                            int i = cell.getExtAttrValue(32715);
                            Object anchorref = CellTextUtil.isValidIndex(i) ? sheetview.getLinkAt(i) : null; // choice: key 32715 holds the link index; ss1.SheetView.getCellObjectAt reads it the same way via getAttribute, which getLinkAt returns
                            if (anchorref != null) {
                                return tattr;
                            }
                        }
                        if (mergeFlag > 0 && sheetview.isMerged(col, tattr)) {
                            return tattr;
                        }
                    } else if (mergeFlag > 0 && sheetview.isMerged(col, tattr)) {
                        return tattr;
                    }
                    // The walk resumes one past the data position. When that position is not
                    // shown, r is not moved, so the walk only advances by one.
                    r = tattr;
                }
            }
        }

        return -1;
    }

    /**
     * Widens idx1..idx2 on the chosen axis to cover every range that overlaps it, repeating while
     * a pass changed something, because widening can make earlier ranges overlap. With ranges
     * [2,4],[4,6] and start [5,6], the first pass gives 4, the second gives 2, and the third
     * changes nothing.
     */
    public static long expandRangeBounds(Vector<CellRange> ranges, boolean row, int idx1, int idx2) {
        if (ranges != null && ranges.size() > 0) {
            boolean arc;
            do {
                arc = false;
                for (CellRange range : ranges) {
                    int s, e;
                    if (row) {
                        s = range.getStartRow();
                        e = range.getEndRow();
                    } else {
                        s = range.getStartColumn();
                        e = range.getEndColumn();
                    }
                    if (idx1 > e || idx2 < s) {
                        continue;
                    }
                    if (idx1 > s) {
                        idx1 = s;
                        arc = true;
                    }
                    // idx2 only ever grows: a range ending at or before it leaves it unchanged.
                    if (idx2 >= e) {
                        continue;
                    }
                    idx2 = e;
                    arc = true;
                }
            } while (arc);
        }
        // idx1 goes into the upper word and idx2 is added into the lower word, which holds it
        // intact for a non-negative idx2.
        return ((long) idx1 << 32) + idx2;
    }

    /**
     * acRecord must be a CellAttribute; a null record or null value yields no view. Wrapped
     * SheetViewport values go to the ViewportRenderView entry, except in simple mode. Everything
     * else uses cachedRenderer.
     */
    public static View createCellView(
            emo.ss.embed.SheetView view, SheetView sheet, int row,
            Object acRecord, TextStyle style, int rowspan, int colspan,
            int vx, int vy, int boundIndex, int alignIndex, int storeFlag
            ) {

        if (acRecord == null) {
            return null;
        }
        Object cellValue = ((CellAttribute) acRecord).getCellValue();
        if (cellValue == null) {
            return null;
        }
        if (cellValue instanceof ValueWrapper) {
            if (!view.getSheetViewModel().isSimpleMode()) {
                Object real = ((ValueWrapper) cellValue).getValue();
                if (real instanceof SheetViewport) {
                    return getGlobalRenderer(ViewportRenderView.class).createView(view, sheet, acRecord, style,
                            rowspan, colspan,
                            row, vx, vy, boundIndex, alignIndex, storeFlag);
                }
                ((ValueWrapper) cellValue).getValue();
            }
        }

        // The renderer is fetched from getGlobalRenderer once and kept until resetRenderer clears
        // it.
        CellRenderView rd = SheetLayoutUtil.cachedRenderer;
        if (rd == null) {
            rd = (CellRenderView) getGlobalRenderer(CellRenderView.class);
            SheetLayoutUtil.cachedRenderer = rd;
        }
        return rd.createView(view, sheet, acRecord, style,
                rowspan, colspan,
                row, vx, vy, boundIndex, alignIndex, storeFlag);
    }

    /**
     * Converts a point into cell-view coordinates. It subtracts the origin of the point's pane,
     * adds that region's offset, and then adds the header sizes that no frozen view already
     * covers. The returned object is the shared scratchOffset, so the next call of this method or
     * getViewCellOffset overwrites it.
     */
    public static ac getCellViewOffset(emo.ss.embed.SheetView sheetView, int col, int row) {

        int region = getFreezeRegion(sheetView, false, col, row);
        int freeze = sheetView.getSplitFreezeType();

        // Panes 1 and 3 start at the split position, plus the bar width when bit 2 of the freeze
        // type is set; other panes start at the view origin.
        int vx0 = (region == 1 || region == 3) ? sheetView.getSplitX() + ((freeze & 2) == 0 ? 0 : SheetSizes.splitBarSize) : sheetView.getViewX();
        int t = col - vx0;
        SheetLayoutUtil.scratchOffset.x = t + sheetView.getRegionX(region);

        int vy0 = (region == 2 || region == 3) ? sheetView.getSplitY() + ((freeze & 1) == 0 ? 0 : SheetSizes.splitBarSize) : sheetView.getViewY();
        t = row - vy0;
        SheetLayoutUtil.scratchOffset.y = t + sheetView.getRegionY(region);

        int bx0 = 0, by0 = 0;
        ObjectLayout sheetViewModel = sheetView.getSheetViewModel();
        RegionSettings[] frozenViews = sheetViewModel.getCells();
        // Region 0 adds each header only when the frozen view that would carry it is absent.
        // Regions 1 and 2 always add the header on their own split side. Region 3 always adds
        // both.
        switch (region) {
            case 0: {
                if (frozenViews[1] == null) {
                    bx0 += sheetViewModel.getRowHeaderWidth();
                }
                if (frozenViews[2] == null) {
                    by0 += sheetViewModel.getColumnHeaderHeight();
                }
                break;
            }
            case 1: {
                bx0 += sheetViewModel.getRowHeaderWidth();
                if (frozenViews[2] == null) {
                    by0 += sheetViewModel.getColumnHeaderHeight();
                }
                break;
            }
            case 2: {
                if (frozenViews[1] == null) {
                    bx0 += sheetViewModel.getRowHeaderWidth();
                }
                by0 += sheetViewModel.getColumnHeaderHeight();
                break;
            }
            case 3: {
                bx0 += sheetViewModel.getRowHeaderWidth();
                by0 += sheetViewModel.getColumnHeaderHeight();
                break;
            }
        }
        SheetLayoutUtil.scratchOffset.x += bx0;
        SheetLayoutUtil.scratchOffset.y += by0;
        return SheetLayoutUtil.scratchOffset;
    }

    public static n computeCellRect(SheetView sheet, int col, int row, float f, float f0) {
        return computeCellRect(sheet, col, row, f, f0, true);
    }

    /**
     * Sums the sizes of all indexes before row and before col. The f and f0 offsets are added
     * except when enableExt is set and the target index is hidden. In right-to-left sheets x is
     * mirrored against the sheet width.
     */
    private static n computeCellRect(SheetView sheet, int col, int row, float f, float f0, boolean enableExt) {
        float x = 0;
        for (int i = 0; i < row; ++i) {
            x += (float) (enableExt ? getColumnWidth(sheet, i) : sheet.getColumnWidth(i, true));
        }
        x += enableExt && sheet.isColumnVisible(row) ? 0 : f;
        float y = 0;
        for (int i = 0; i < col; ++i) {
            y += (float) (enableExt ? getRowHeight(sheet, i) : sheet.getRowHeight(i, false));
        }
        y += enableExt && sheet.isRowHidden(col) ? 0 : f0;
        if (sheet.isRightToLeft()) {
            x = sheet.getSheetWidth() - x;
        }

        n cr = new n.b(x, y);
        return cr;
    }

    public static String formatRangeReference(emo.ss.embed.SheetView sheetView, CellSpan[] ranges) {
        CellSpan range;
        StringBuffer buf = new StringBuffer();
        // Each span gets the quoted sheet name and '!' whenever an active sheet exists. The pairs
        // read from the span fields are (sheetIndex, spanType) and (endRow, endCol).
        for (int r = 0; r < ranges.length; ++r) {
            range = ranges[r];
            if (sheetView.getActiveSheet() != null) {
                buf.append('\'');
                buf.append(sheetView.getFormulaSheetsName());
                buf.append('\'');
                buf.append('!');
            }
            int startColumn = range.sheetIndex;
            int endColumn = range.spanType;
            int startRow = range.endRow;
            int endRow = range.endCol;
            // A first pair spanning all indexes 0..16383 writes only the second pair, as numbers.
            // For example, 2..4 gives "$3:$5". In R1C1 mode a single index drops the colon and
            // start.
            if (endColumn - startColumn == 16383) {
                if (!r1c1Mode || startRow != endRow) {
                    buf = appendRowNumber(startRow, buf, 0);
                    buf.append(':');
                }
                buf = appendRowNumber(endRow, buf, 0);
            } else if (endRow - startRow == 1048575) {
                if (!r1c1Mode || startColumn != endColumn) {
                    buf = appendColumnRef(startColumn, buf, 0);
                    buf.append(':');
                }
                buf = appendColumnRef(endColumn, buf, 0);
            } else {
                // Otherwise the span is one corner, or two corners joined by ':' when they differ.
                // Anchor 0 makes both absolute.
                buf = appendCellRef(startColumn, startRow, buf, 0, 0);
                if (startColumn != endColumn || startRow != endRow) {
                    buf.append(':');
                    buf = appendCellRef(endColumn, endRow, buf, 0, 0);
                }
            }
        }
        return buf.toString();
    }

    /**
     * In A1 form, anchor 0 prefixes '$' before the column text from CellTextUtil. In R1C1 form it
     * writes 'C' plus a number relative to r1c1BaseCol.
     */
    private static StringBuffer appendColumnRef(int z, StringBuffer buf, int anchor) {
        if (r1c1Mode) {
            buf.append('C');
            return appendRowRef(z, r1c1BaseCol, buf, anchor);
        }
        if (anchor == 0) {
            buf.append('$');
        }
        CellTextUtil.appendColumnLetters(buf, z);
        return buf;
    }

    /**
     * A1 numbers are one-based, so index 0 prints as "$1".
     */
    private static StringBuffer appendRowNumber(int z, StringBuffer buf, int anchor) {
        if (r1c1Mode) {
            buf.append('R');
            return appendRowRef(z, r1c1BaseRow, buf, anchor);
        }
        if (anchor == 0) {
            buf.append('$');
        }
        buf.append(z + 1);
        return buf;
    }

    /**
     * In A1 form the first argument goes through appendColumnRef and the second through
     * appendRowNumber. In R1C1 form the second argument follows 'R' against r1c1BaseRow, and the
     * first follows 'C' against r1c1BaseCol.
     */
    private static StringBuffer appendCellRef(int row, int column, StringBuffer buf, int anchorRow, int anchorColumn) {
        if (r1c1Mode) {
            buf.append('R');
            return appendRowRef(row, r1c1BaseCol, appendRowRef(column, r1c1BaseRow, buf, anchorRow).append('C'), anchorColumn);
        } else {
            return appendRowNumber(column, appendColumnRef(row, buf, anchorColumn), anchorRow);
        }
    }

    /**
     * Anchor 0 writes the absolute one-based number. Otherwise it writes the offset from base in
     * brackets, so index 7 with base 5 gives "[2]", and a zero offset writes nothing.
     */
    private static StringBuffer appendRowRef(int index, int base, StringBuffer buf, int anchor) {
        if (anchor == 0) {
            buf.append(index + 1);
        } else {
            int offset = index - base;
            if (offset != 0) {
                buf.append('[');
                buf.append(offset);
                buf.append(']');
            }
        }
        return buf;
    }

    /**
     * Accepts '=', '-', '+' and '@' in both ASCII and fullwidth form; every other character is not
     * a prefix.
     */
    public static boolean isFormulaPrefix(char prefixChar) {
        switch (prefixChar) {
            case '=':
            case '-':
            case '+':
            case '\uff1d':
            case '\uff0d':
            case '\uff0b': {
                return true;
            }
            case '@':
            case '\uff20': {
                return true;
            }
        }
        return false;
    }

    /**
     * Pane of the point: 0 main pane, 1 past the vertical split, 2 past the horizontal split, 3 past both.
     */
    public static int getFreezeRegion(emo.ss.embed.SheetView sheetView, boolean isJnd, int x, int y) {
        // Mask 0xa enables the vertical split test and mask 5 the horizontal one. The bar width is
        // added only with bit 2 or bit 1. For example, freeze type 3, splitX 200 and a bar of 4
        // put x 204 in pane 1 and x 203 in pane 0.
        int freeze = sheetView.getSplitFreezeType();
        boolean splitX = (freeze & 0xa) != 0 &&
                x >= (isJnd ? sheetView.getViewX(1) : sheetView.getSplitX() + ((freeze & 2) == 0 ? 0 : SheetSizes.splitBarSize)); // choice: getViewX(region) is the view x where the pane region starts (computeSplitRect)
        boolean splitY = (freeze & 5) != 0 &&
                y >= (isJnd ? sheetView.getViewY(2) : sheetView.getSplitY() + ((freeze & 1) == 0 ? 0 : SheetSizes.splitBarSize)); // choice: getViewY(region) is the view y where the pane region starts

        int region = 0;
        if (splitX) {
            region += 1;
        }
        if (splitY) {
            region += 2;
        }
        return region;
    }


    /**
     * Same pane-relative conversion as getCellViewOffset but without the header sizes, and it
     * fills and returns the same shared scratchOffset.
     */
    public static ac getViewCellOffset(emo.ss.embed.SheetView sheetView, int col, int row) {

        int region = getFreezeRegion(sheetView, false, col, row);
        int freeze = sheetView.getSplitFreezeType();
        int vx0 = region == 1 || region == 3 ? sheetView.getSplitX() + ((freeze & 2) == 0 ? 0 : SheetSizes.splitBarSize) : sheetView.getViewX();
        int t = col - vx0;
        SheetLayoutUtil.scratchOffset.x = t + sheetView.getRegionX(region);
        int vy0 = region == 2 || region == 3 ? sheetView.getSplitY() + ((freeze & 1) == 0 ? 0 : SheetSizes.splitBarSize) : sheetView.getViewY();
        t = row - vy0;
        SheetLayoutUtil.scratchOffset.y = t + sheetView.getRegionY(region);
        return SheetLayoutUtil.scratchOffset;
    }

    /**
     * Returns the first non-null range containing the point. A null array is treated as empty.
     */
    public static CellRange findRangeContaining(CellRange[] ranges, int col, int row) {
        int count = ranges == null ? 0 : ranges.length;
        for (int r = 0; r < count; ++r) {
            if (ranges[r] != null) {
                if (ranges[r].contains(col, row)) {
                    return ranges[r];
                }
            }
        }
        return null;
    }

    /**
     * Lazily registers one Hashtable under ControlObject.class with MainApp and keeps one object
     * per class key. The object is built for the sheet of the first call, and later calls with
     * another sheet get that same object.
     */
    public static ControlObject getServiceForClass(emo.ss.embed.SheetView view, Class controlClass, SheetView sheet) {
        Hashtable<Class, ControlObject> views = (Hashtable<Class, ControlObject>) MainApp.getInstance().getService(ControlObject.class);
        if (views == null) {
            views = new Hashtable<Class, ControlObject>();
            MainApp.getInstance().registerService(ControlObject.class, views);
        }

        ControlObject view2 = views.get(controlClass);
        if (view2 == null) {
            view2 = createView(view, controlClass, sheet);
            views.put(controlClass, view2);
        }
        return view2;
    }

    /**
     * Builds a SheetCellEditor whatever class is requested, bound to the workbook's sheet at this
     * sheet's index.
     */
    private static ControlObject createView(emo.ss.embed.SheetView view, Class<ControlObject> controlClass, SheetView sheet) {
        ControlObject view2 = new SheetCellEditor(view, sheet.getWorkbook().getDoorsSheet(sheet.getSheetIndex()));

        return view2;
    }

    /**
     * Reads the private table emptied by disposeAll, not the MainApp table used by
     * getServiceForClass.
     */
    public static ControlObject getCachedRenderer(Class master) {
        return viewCache.get(master);
    }

    /**
     * True when some table range spans a merged range's full row extent while touching its
     * columns, or spans its full column extent while touching its rows. A missing list of either
     * kind gives false.
     */
    public static boolean hasOverlappingRanges(SheetView sheet) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        Vector<CellRange> hranges = sheet.getTableRanges();
        if (ranges == null || hranges == null) {
            return false;
        }
        int rCount = ranges.size();
        int hrCount = hranges.size();
        for (int i = 0; i < rCount; ++i) {
            CellRange r = ranges.get(i);
            for (int k = 0; k < hrCount; ++k) {
                CellRange cr = hranges.get(k);
                if (cr.getStartRow() <= r.getStartRow() && cr.getEndRow() >= r.getEndRow()
                        && cr.getStartColumn() <= r.getEndColumn() && cr.getEndColumn() >= r.getStartColumn()) {
                    return true;
                }
                if (cr.getStartColumn() <= r.getStartColumn() && cr.getEndColumn() >= r.getEndColumn()
                        && cr.getStartRow() <= r.getEndRow() && cr.getEndRow() >= r.getStartRow()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Grows each new range in place to the union of its bounds with every sheet range it
     * intersects, walking both lists from the end. The sheet ranges are not changed, and each new
     * range gets one pass.
     */
    public static void mergeOverlappingRanges(Vector<CellRange> sheetRanges, Vector<CellRange> newRanges) {
        if (sheetRanges == null || newRanges == null) {
            return;
        }
        for (int i = newRanges.size(); i > 0; --i) {
            CellRange cr = newRanges.get(i - 1);
            for (int k = sheetRanges.size(); k > 0; --k) {
                CellRange r = sheetRanges.get(k - 1);
                if (r.intersects(cr)) {
                    if (r.getStartRow() < cr.getStartRow()) {
                        cr.setStartRow(r.getStartRow());
                    }
                    if (r.getStartColumn() < cr.getStartColumn()) {
                        cr.setStartColumn(r.getStartColumn());
                    }
                    if (r.getEndRow() > cr.getEndRow()) {
                        cr.setEndRow(r.getEndRow());
                    }
                    if (r.getEndColumn() > cr.getEndColumn()) {
                        cr.setEndColumn(r.getEndColumn());
                    }
                }
            }
        }
    }

    /**
     * Corners may come in either order and are swapped into ascending order. Start row and end row
     * are tested against sc..ec, and start column and end column against sr..er. No match gives
     * null rather than an empty array.
     */
    public static CellRange[] findRangesInArea(SheetView sheet, int sc, int sr, int ec, int er) {
        if (sheet == null) {
            return null;
        }
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return null;
        }
        int cnt = ranges.size();
        if (cnt <= 0) {
            return null;
        }

        if (sc > ec) {
            int ssc = sc;
            sc = ec;
            ec = ssc;
        }
        if (sr > er) {
            int ssr = sr;
            sr = er;
            er = ssr;
        }
        RangeCache[] found_ranges = new RangeCache[cnt];
        Object ranges_array[] = ranges.toArray();
        int total_found = 0;
        for (int r = 0; r < cnt; ++r) {
            CellRange range = (CellRange) ranges_array[r];
            if (range.getStartRow() <= ec && range.getStartColumn() <= er &&
                    range.getEndRow() >= sc && range.getEndColumn() >= sr) {
                found_ranges[total_found] = new RangeCache(range);
                ++total_found;
            }
        }
        if (total_found == 0) {
            return null;
        }
        // When every range matched, the work array is already full and is returned without
        // copying.
        if (total_found == cnt) {
            return found_ranges;
        }

        RangeCache[] result = new RangeCache[total_found];
        System.arraycopy(found_ranges, 0, result, 0, total_found);

        return result;
    }

    /**
     * Rejects a name equal, ignoring case, to the change-history sheet name, optionally showing
     * the message on the UI thread; every other name passes.
     */
    public static boolean checkSheetName(String name, boolean alertBox) {
        if (name.equalsIgnoreCase(ChangeHistoryStrings.history)) {
            if (alertBox) {
                MessageDialog.showOnUiThread("w10289");
            }
            return false;
        }
        return true;
    }
    public static boolean layoutFlag;
    public static ac scratchSize = new ac(16, 16);
    /**
     * Shared result of getCellViewOffset and getViewCellOffset, reused on every call.
     */
    static ac scratchOffset = new ac(0, 0);
    private static boolean r1c1Mode = false;
    private static int r1c1BaseRow = 0;
    private static int r1c1BaseCol = 0;
    /**
     * Filled lazily by createCellView from the global renderer, or by getColumnWidthForRender with
     * a new instance, and cleared by resetRenderer.
     */
    private static CellRenderView cachedRenderer;
    private static float[] scratchFloats = new float[4];
    private static Hashtable<Class, ViewFactory> rendererCache = new Hashtable<Class, ViewFactory>();
    private static Hashtable<Class, ControlObject> viewCache = new Hashtable<Class, ControlObject>();

    /**
     * Returns {last row, last column}, each capped at 1048575 or 16383, then moved back past
     * hidden positions. If every position up to the cap is hidden, it moves forward from one past
     * the count (or from 0) to the first shown position. For example, 10 rows with rows 7..9
     * hidden give 6.
     */
    public static int[] getUsedRangeBounds(Sheet sheet) {
        int[] usedRange = new int[2];
        usedRange[0] = sheet.getRowCount() - 1;
        if (usedRange[0] > 1048575) {
            usedRange[0] = 1048575;
        }
        usedRange[1] = sheet.getColumnCount() - 1;
        if (usedRange[1] > 16383) {
            usedRange[1] = 16383;
        }
        int row;
        for (row = usedRange[0]; row >= 0 && sheet.isRowHidden(row); --row) {
        }
        if (row < 0) {
            row = usedRange[0] > 0 ? usedRange[0] + 1 : 0;
            for (; row < 1048575 && sheet.isRowHidden(row); ++row) {
            }
        }
        usedRange[0] = row;
        int col;
        for (col = usedRange[1]; col >= 0 && sheet.isColumnVisible(col); --col) {
        }
        if (col < 0) {
            col = usedRange[1] > 0 ? usedRange[1] + 1 : 0;
            for (; col < 16383 && sheet.isColumnVisible(col); ++col) {
            }
        }
        usedRange[1] = col;
        return usedRange;
    }

    /**
     * Jumps upward. From a non-empty cell, it goes to the top of the block of non-empty shown rows
     * above it; otherwise, or at the block top, it goes to the next non-empty shown row above.
     * When nothing is found, it returns the first shown row.
     */
    public static int findPrevContentRow(Sheet sheet, int start, int col) {
        int top = 0;
        if (start <= 0) {
            return 0;
        }

        int row = start - 1;
        Object cellValue = sheet.getCellValue(start, col);
        // sub counts hidden rows just passed, so row + sub lands on the topmost non-empty shown
        // row. For example, start 5 with rows 4 and 3 filled and row 2 empty gives 3. If row 4 is
        // empty, last equals start, and the search moves on from row 3.
        if (cellValue != null && cellValue != "") {
            int sub = 1;
            for (; row >= 0; --row) {
                if (!sheet.isRowHidden(row)) {
                    Object value = sheet.getCellValue(row, col);
                    if (value == null || value == "") {
                        break;
                    }
                    sub = 1;
                } else {
                    ++sub;
                }
            }
            int last = sub + row;
            if (last < start) {
                return last;
            }
            --row;
        }
        for (; row >= 0; --row) {
            Object value = sheet.getCellValue(row, col);
            if (!sheet.isRowHidden(row) && value != null && value != "") {
                break;
            }
        }
        if (row < 0) {
            while (sheet.isRowHidden(top)) {
                ++top;
            }
            row = top;
        }
        return row;
    }

    /**
     * Downward counterpart of findPrevContentRow, bounded by the column's end row. At or below
     * that end it returns the last shown row counting down from 1048575. For example, from row 2
     * with rows 3..6 filled and row 7 empty, it returns 6.
     */
    public static int findPrevEmptyRow(SheetView sheet, int col0, int col1) {
        boolean plural = true;

        int y0 = sheet.getEndRowInColumns(col1, col1);
        int last = 1048575;
        if (y0 <= col0) {
            while (sheet.isRowHidden(last)) {
                --last;
            }
            return last >= 0 ? last : 0;
        }

        Object cellValue = sheet.getCellValue(col0, col1);
        int y = col0 + 1;
        if (cellValue != null && cellValue != "") {
            int sub = 1;
            for (; y <= y0; ++y) {
                if (!sheet.isRowHidden(y)) {
                    Object value = sheet.getCellValue(y, col1);
                    if (value == null || value == "") {
                        break;
                    }
                    sub = 1;
                } else {
                    ++sub;
                }
            }
            int end = y - sub;
            if (end > col0) {
                return end;
            }
            ++y;
        }
        // plural stays true only when the walk starts before the end and every row it passes is
        // hidden. In that case it falls back to the end row instead of the sheet's last row.
        if (y >= y0) {
            plural = false;
        }
        for (; y <= y0; ++y) {
            Object value = sheet.getCellValue(y, col1);
            if (!sheet.isRowHidden(y)) {
                if (value != null && value != "") {
                    plural = false;
                    break;
                }
                plural = false;
            }
        }
        if (y > y0) {
            if (!plural) {
                y0 = 1048575;
            }
            while (sheet.isRowHidden(y0)) {
                --y0;
            }
            return y0 >= 0 ? y0 : 0;
        }
        return y;
    }

    /**
     * Same leftward jump as findPrevContentRow along a row, treating indexes for which
     * isColumnVisible is true as hidden.
     */
    public static int findPrevContentColumn(Sheet sheet, int row, int start) {
        int first = 0;
        if (start <= 0) {
            return 0;
        }

        int col = start - 1;
        Object cellValue = sheet.getCellValue(row, start);
        if (cellValue != null && cellValue != "") {
            int sub = 1;
            for (; col >= 0; --col) {
                if (!sheet.isColumnVisible(col)) {
                    Object value = sheet.getCellValue(row, col);
                    if (value == null || value == "") {
                        break;
                    }
                    sub = 1;
                } else {
                    ++sub;
                }
            }
            int last = sub + col;
            if (last < start) {
                return last;
            }
            --col;
        }
        for (; col >= 0; --col) {
            Object value = sheet.getCellValue(row, col);
            if (!sheet.isColumnVisible(col) && value != null && value != "") {
                break;
            }
        }
        if (col < 0) {
            while (sheet.isColumnVisible(first)) {
                ++first;
            }
            col = first;
        }
        return col;
    }

    /**
     * Rightward counterpart of findPrevEmptyRow along a row, bounded by getLastColumn and by 16383
     * for the fallback.
     */
    public static int findNextEmptyColumn(SheetView sheet, int row0, int row1) {
        boolean plural = true;

        int x0 = sheet.getLastColumn(row0, row0);
        int last = 16383;
        if (x0 <= row1) {
            while (sheet.isColumnVisible(last)) {
                --last;
            }
            return last >= 0 ? last : 0;
        }

        int x = row1 + 1;
        Object cellValue = sheet.getCellValue(row0, row1);
        if (cellValue != null && cellValue != "") {
            int sub = 1;
            for (; x <= x0; ++x) {
                if (!sheet.isColumnVisible(x)) {
                    Object value = sheet.getCellValue(row0, x);
                    if (value == null || value == "") {
                        break;
                    }
                    sub = 1;
                } else {
                    ++sub;
                }
            }
            int end = x - sub;
            if (end > row1) {
                return end;
            }
            ++x;
        }
        if (x >= x0) {
            plural = false;
        }
        for (; x <= x0; ++x) {
            Object value = sheet.getCellValue(row0, x);
            if (!sheet.isColumnVisible(x)) {
                if (value != null && value != "") {
                    plural = false;
                    break;
                }
                plural = false;
            }
        }
        if (x > x0) {
            if (!plural) {
                x0 = 16383;
            }
            while (sheet.isColumnVisible(x0)) {
                --x0;
            }
            return x0 >= 0 ? x0 : 0;
        }
        return x;
    }

    /**
     * Returns the first merged range containing the position, or null when the sheet has none.
     */
    public static CellRange findRangeAt(Sheet sheetView, int row, int col) {
        Vector<CellRange> ranges = sheetView.getMergedRanges();
        if (ranges == null) {
            return null;
        }
        int count = ranges.size();
        for (int i = 0; i < count; ++i) {
            CellRange range = ranges.get(i);
            if (range != null) {
                if (range.contains(row, col)) {
                    return range;
                }
            }
        }
        return null;
    }


    /**
     * With full set, it measures with the global renderer; otherwise with cachedRenderer, creating
     * one if empty. It returns element 1 rounded, and 0 rather than -1 when nothing is measured.
     */
    public static int getColumnWidthForRender(SheetView sheet, int row, int column, boolean full) {
        CellRenderView crv;
        if (full) {
            crv = (CellRenderView) getGlobalRenderer(CellRenderView.class);
        } else {
            if (cachedRenderer == null) {
                cachedRenderer = new CellRenderView(MainTool.getContext());
            }
            crv = cachedRenderer;
        }

        float[] f = crv.measureText(sheet, row, column, full, false);
        int w = f == null ? 0 : (int) (f[1] + 0.5);
        return w;
    }

    /**
     * Any class key not yet present gets a new CellRenderView, whatever the key, and that instance
     * is kept in the MainApp table for later calls.
     */
    public static ViewFactory getGlobalRenderer(Class master) {
        Hashtable<Class, ViewFactory> table = (Hashtable<Class, ViewFactory>) MainApp.getInstance().getService(ViewFactory.class);
        if (table == null) {
            table = new Hashtable<Class, ViewFactory>();
            MainApp.getInstance().registerService(ViewFactory.class, table);
        }

        ViewFactory renderer = table.get(master);
        if (renderer == null) {
            renderer = new CellRenderView(MainTool.getContext());
            table.put(master, renderer);
        }
        return renderer;
    }

    /**
     * Sets the flag when any cell in the -1 line up to the limited column has a type-4 style. The
     * second scan runs from the limited row to 16383: the first styled non-type-4 cell returns the
     * flag as it stands, and reaching 16383 with type 4 sets it.
     */
    public static boolean hasHeaderRows(SheetView sheetView) {
        TableCursor libset = sheetView.getWorkbook().getLibSet();
        int x = SheetExtent.getLimitedColumn(sheetView);
        boolean hasheader = false;
        int mx = x - 1;
        int y = SheetExtent.getLimitedRow(sheetView) - 1;
        CellAttribute cell;
        TextStyle style;
        for (x = 0; x <= mx; ++x) {
            cell = sheetView.getCell(x, -1);
            if (cell != null) {
                style = libset.cellAt(cell.getAttrIndex());
                if (style != null) {
                    if (style.type == 4) {
                        hasheader = true;
                        break;
                    }
                }
            }
        }
        for (; y <= 16383; ++y) {
            cell = sheetView.getCell(-1, y);
            if (cell == null) {
                continue;
            }
            style = libset.cellAt(cell.getAttrIndex());
            if (style == null) {
                continue;
            }
            if (style.type != 4) {
                return hasheader;
            }
            if (y == 16383) {
                hasheader = true;
            }
        }
        return hasheader;
    }

    /**
     * Spilling needs a non-null value and an empty neighbour. At endcolumn 0 only the next
     * neighbour counts; elsewhere either neighbour does. The style must not be hidden, kept
     * together, wrapped, snapped, rotated, set to type 4, or a leaded right-to-left style.
     */
    public static boolean canDrawAsText(SheetView sheetView, int startcolumn, int endcolumn, TextStyle style, Object cellValue, boolean doAAFA) {
        if (cellValue == null) {
            return false;
        }

        if (endcolumn != 0 && sheetView.getCellValue(startcolumn, endcolumn - 1) == null
                || sheetView.getCellValue(startcolumn, endcolumn + 1) == null) {
            if (doAAFA) {
                if (cellValue instanceof ValueWrapper) {
                    ValueWrapper vw = (ValueWrapper) cellValue;
                    cellValue = FormulaFormatter.formatFormula(vw, sheetView, startcolumn, endcolumn);
                }
            }

            if (style != null) {
                boolean isRTL = sheetView.isRightToLeft();
                boolean keep = style.keepTogether && style.leading == 0;
                boolean hidden = !style.keepTogether && style.hidden;

                if (hidden || keep || style.wrap || style.snap || style.leading == 90 || style.leading == -90
                        || style.leading != 0 && isRTL) {
                    return false;
                }

                int type = style.type;
                if (style.textDirection == 3 && style.leading == 0 || type == 4
                        || (type == 5 || type == 7) && style.leading == 0) {
                    return false;
                }
            }

            // Formula formatting may produce null, which blocks spilling.
            if (cellValue == null) {
                return false;
            }

            if (cellValue instanceof ValueWrapper) {
                cellValue = ((ValueWrapper) cellValue).getValue();
            }

            // After unwrapping, only strings, paragraphs, text compound values and DoorRecords can
            // spill.
            return cellValue instanceof String || cellValue instanceof Paragraph
                    || cellValue instanceof CompoundValue && ((CompoundValue) cellValue).isText() || cellValue instanceof DoorRecord;
        }
        return false;
    }


    /**
     * Returns true only for a null value, which is what ends each direction of the scan in
     * collectUniqueText. Composed text loses one trailing carriage return, and only strings are
     * collected.
     */
    private static boolean collectMatchingText(SheetView sheetView, int row, int col, Vector found, String upperKeyword) {
        Object cellValue = sheetView.getCellValue(row, col);
        if (cellValue == null) {
            return true;
        }

        if (cellValue instanceof ValueWrapper) {
            cellValue = ((ValueWrapper) cellValue).getValue();
        }

        if (cellValue instanceof ComposeElement) {
            cellValue = ((ComposeElement) cellValue).getText();
            String cellText = (String) cellValue;
            if (cellText.endsWith("\r")) {
                cellText = cellText.substring(0, cellText.length() - 1);
            }
            cellValue = cellText;
        }

        if (cellValue instanceof String) {
            if (upperKeyword != null) {
                String value = (String) cellValue;
                // The comparison is on the lower-cased value, but the original string is stored,
                // so "Apricot" matches "ap" and is kept as "Apricot". Equal strings are stored
                // once.
                value = value.toLowerCase();
                if (!value.startsWith(upperKeyword)) {
                    return false;
                }
            }

            if (!found.contains(cellValue)) {
                found.add(cellValue);
            }
        }
        return false;
    }

    /**
     * Walks away from the cell in both directions along the first coordinate, stopping each way at
     * the first null value, and skips the cell itself. The results are sorted with CharCodes.sort.
     */
    public static String[] collectUniqueText(SheetView sheetView, int col, int row, String upperKeyword) {
        if (upperKeyword != null) {
            upperKeyword = upperKeyword.toLowerCase();
        }

        Vector found = new Vector();
        for (int i = col - 1; i >= 0; --i) {
            if (collectMatchingText(sheetView, i, row, found, upperKeyword)) {
                break;
            }
        }

        for (int i = col + 1; i <= 1048575; ++i) {
            if (collectMatchingText(sheetView, i, row, found, upperKeyword)) {
                break;
            }
        }

        String[] result = new String[found.size()];
        found.toArray(result);
        CharCodes.sort(result);
        found.clear();
        return result;
    }

    public static void resetRenderer() {
        // The next createCellView or getColumnWidthForRender call fills the field again.
        SheetLayoutUtil.cachedRenderer = null;
    }

    public static boolean containsRange(SheetView sheet, CellRange range) {
        Vector<CellRange> ranges = sheet.getMergedRanges();
        if (ranges == null) {
            return false;
        }
        for (CellRange oldRange : ranges) {
            // Matching uses CellRange.equals, not object identity.
            if (range.equals(oldRange)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selection changes are ignored.
     */
    @Override
    public void changeSelectRange(SelectRangeEvent event) {
    }

    // ---- the names the selector, headers, editors and fills use ----

    /** Set while a header or touch drag is under way, so the sheet's touch handler leaves it alone. */
    public static boolean exported;

    /** Whether the range is exactly one merge area. */
    public static boolean isSingleMergedCell(SheetView sheet, CellRange range) {
        // Looks up the merge at the range's start corner and requires all four bounds to match it
        // exactly.
        CellRange merged = findRangeAt(sheet, range.getStartRow(), range.getStartColumn());
        return merged != null && merged.getStartRow() == range.getStartRow()
                && merged.getStartColumn() == range.getStartColumn()
                && merged.getEndRow() == range.getEndRow()
                && merged.getEndColumn() == range.getEndColumn();
    }

    /** Ctrl+Down. */
    public static int getNextDataRow(Sheet sheet, int row, int col) {
        // The sheet must actually be a SheetView, otherwise the cast throws. The row and column
        // are passed as the two positions findPrevEmptyRow expects.
        return findPrevEmptyRow((SheetView) sheet, row, col);
    }

    /** Ctrl+Right. */
    public static int getNextDataColumn(Sheet sheet, int row, int col) {
        // Same cast requirement; delegates the rightward jump to findNextEmptyColumn with the row
        // first.
        return findNextEmptyColumn((SheetView) sheet, row, col);
    }

}
