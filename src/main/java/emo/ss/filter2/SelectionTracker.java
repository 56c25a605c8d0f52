package emo.ss.filter2;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.e_2;
import com.android.a.a.p;
import com.android.a.a.q;
import emo.book.model.Sheet;
import app.doors.CellRange;
import emo.ss.beans.sheet.SplitBar;
import emo.ss.embed.SheetView;
import emo.ss.layout.SheetLayoutUtil;

import java.util.Vector;

/**
 * Tracks a drag that resizes a table's cell range on a sheet view, and draws the preview.
 * beginSelection fixes the anchor, freeze region and merged cells. Each updateSelection turns the
 * pointer position into a row and column, handling split or frozen panes and scrolling. It then
 * calls extendSelection, which grows or shrinks the range along one axis and snaps to merged
 * cells. That builds the preview rectangle and repaints the area it changed. paintSelection draws
 * the rectangle, and getSelectedRange returns the resulting range.
 */
public class SelectionTracker {
    private SheetView sheet;
    /**
     * Pixel rectangle of the current preview. A width of zero means no preview is shown.
     */
    private ae selectionRect;
    /**
     * Rectangle last painted, kept so the next repaint covers both the old and new outline.
     */
    private ae highlightRect;
    /**
     * Pixel bounds of the range as it was before the drag.
     */
    private ae originalRect;
    private CellRange range;
    private int anchorRow;
    private int anchorColumn;
    private e_2 thickStroke = new e_2(3.f);
    private e_2 thinStroke = new e_2(1.f);
    /**
     * Pending new end row, or -1 if the row has not changed. The drag code also stores -50 here to
     * mean "not extending".
     */
    private int pendingEndRow = -1;
    private int pendingEndColumn = -1;
    /**
     * True when the drag is shrinking the range, which makes paintSelection shade the cells being
     * removed.
     */
    private boolean dirty;
    private Vector<CellRange> mergedRanges;
    private int regionId;

    SelectionTracker(SheetView sheet, CellRange range) {
        this.sheet = sheet;
        this.range = range;
        originalRect = computeRect(range);
        selectionRect = new ae();
    }

    /**
     * Returns the merged-cell step used to snap a drag along one axis. That is the merged block's
     * size when equal merged blocks, starting at the top-left cell, tile the whole range exactly.
     * Otherwise it is the range's full row or column count. Example: a range of 4 rows by 1 column
     * whose top cell sits in a 2-row merge, with a second 2-row merge below it, gives 2 by rows.
     */
    private static int getMergedSpan(Sheet sheet, CellRange range, boolean byColumn) {
        int columns = range.getColumnCount();
        int rows = range.getRowCount();
        int startCol = range.getStartColumn();
        int startRow = range.getStartRow();
        CellRange merged = SheetLayoutUtil.findRangeAt(sheet, startRow, startCol);
        if (merged == null) {
            return !byColumn ? rows : columns;
        }
        int mergeRowCount = merged.getRowCount();
        int mergeColCount = merged.getColumnCount();
        // If the merged block does not divide the range evenly, the range cannot be a clean
        // tiling, so the full size is returned.
        if (rows % mergeRowCount != 0 || columns % mergeColCount != 0) {
            return !byColumn ? rows : columns;
        }
        for (int row = startRow; row <= range.getEndRow(); row += mergeRowCount) {
            for (int col = startCol; col <= range.getEndColumn(); col += mergeColCount) {
                CellRange cand = SheetLayoutUtil.findRangeAt(sheet, row, col);
                if (cand == null || cand.getColumnCount() != mergeColCount || cand.getRowCount() != mergeRowCount) {
                    return !byColumn ? rows : columns;
                }
            }
        }
        return byColumn ? mergeColCount : mergeRowCount;
    }

    /**
     * Repaints the union of the previous highlight and the new selection rectangle. Example: old
     * (10,10,20,20) and new (15,10,40,20) give x 10 and width max(55,30)-10=45. When the new width
     * is zero, only the old highlight is repainted and it is forgotten.
     */
    private void invalidateRect(int regionId) {
        int cx = this.selectionRect.a, cy = this.selectionRect.b,
                cwidth = this.selectionRect.c, cheight = this.selectionRect.d;

        if (highlightRect == null) {
            if (cwidth != 0) {
                highlightRect = new ae(cx, cy, cwidth, cheight);
            } else {
                return;
            }
        } else {
            int hx = highlightRect.a, hy = highlightRect.b,
                    hwidth = highlightRect.c, hheight = highlightRect.d;
            if (cwidth == 0) {
                cx = hx;
                cy = hy;
                cwidth = hwidth;
                cheight = hheight;
                highlightRect = null;
            } else {
                int nx, ny;
                highlightRect.a(cx, cy, cwidth, cheight);
                nx = Math.min(cx, hx);
                cwidth = Math.max(cx + cwidth, hwidth + hx) - nx;
                cx = nx;
                ny = Math.min(cy, hy);
                cheight = Math.max(cy + cheight, hheight + hy) - ny;
                cy = ny;
            }
        }
        // The area is grown by a few pixels on each side so the thick outline stroke drawn around
        // the rectangle is repainted too.
        sheet.onModelChanged(regionId, cx - 2, cy - 2, cwidth + 3, cheight + 3, (byte) 0);
    }

    /**
     * Moves the range's end to the pointer's row or column, and rebuilds the preview rectangle in
     * the given region. It returns true only when the rectangle changed and a repaint was
     * requested. rowLimit and colLimit are minimum sizes, counted in cells from the start row and
     * column. Positions at or inside them leave the preview unchanged.
     */
    private boolean extendSelection(int regionId, int row, int col, int vx, int vy, int rowLimit,
                                    int colLimit) {
        int startRow = range.getStartRow(), startCol = range.getStartColumn(), endRow = range.getEndRow(),
                endCol = range.getEndColumn();
        int cx, cy, vwidth, vheight;
        boolean colResize = false;
        ac offset = SheetLayoutUtil.getCellViewOffset(sheet, vx, vy);

        // whole columns only grow sideways, whole rows only downwards
        if (startRow == 0 && endRow == 1048575) {
            colResize = true;
        } else if (startCol == 0 && endCol == 16383) {
            colResize = false;
        } else {
            colResize = isResizeTarget(startRow, endRow, startCol, endCol, originalRect, offset.x, offset.y);
        }

        if (colResize) {
            if (col - startCol + 1 <= colLimit) {
                return false;
            }
        }
        // This row check runs for column drags as well. Example: start row 5, row limit 3, pointer
        // row 7 gives 7-5+1=3, which is not above the limit, so nothing changes.
        if (row - startRow + 1 <= rowLimit) {
            return false;
        }

        // Both pending ends are reset, so only the axis handled below carries a pending value.
        pendingEndRow = -1;
        pendingEndColumn = -1;

        // -50 marks a drag that does not extend the range
        if (colResize) {
            int x1, x2;
            boolean rtl = offset.x > originalRect.a;
            int cxx = sheet.getColumnX(regionId, col, true);
            int width = sheet.getColumnWidth(col);

            // A column counts as reached only once the pointer passes its midpoint. Which
            // neighbour is taken depends on whether the offset x lies right of the original left
            // edge.
            if (rtl && vx < cxx + width / 2) {
                col--;
            }
            if (!rtl && vx > cxx + width / 2) {
                col++;
            }
            // Past the last column, and the -2 column value, are both clamped to the largest
            // column index the code uses.
            if (col > 16383 || col == -2) {
                col = 16383;
            }
            if (rtl && col < startCol || !rtl && col == startCol) {
                col = -50;
            }
            // Merged-cell snapping. Beyond the end, the growth is rounded up to whole spans.
            // Example: end column 3, span 2, column 6 gives 3+((6-3-1)/2+1)*2=7. Before the start
            // it is rounded likewise. Inside the range the column moves to the end of any merged
            // range it falls within.
            if (mergedRanges != null && col != -50) {
                int span = SelectionTracker.getMergedSpan(sheet.getActiveSheet(), range, true);
                if (col > endCol) {
                    col = endCol + ((col - endCol - 1) / span + 1) * span;
                    while (col > 16383) {
                        col -= span;
                    }
                } else if (col < startCol) {
                    col = startCol - ((startCol - col - 1) / span + 1) * span;
                    while (col < 0) {
                        col += span;
                    }
                    // Rounding back onto the start column would leave nothing to extend toward, so
                    // the end column is kept instead.
                    if (col == startCol) {
                        col = endCol;
                    }
                } else {
                    int i = mergedRanges.size();
                    while (--i >= 0) {
                        CellRange r = mergedRanges.get(i);
                        if (col >= r.getStartColumn() && col < r.getEndColumn()) {
                            col = r.getEndColumn();
                        }
                    }
                }
            }

            pendingEndColumn = col;
            if (col != -50) {
                if (col < startCol) {
                    startCol = col;
                } else {
                    endCol = col;
                }
                // The preview spans from the left edge of the start cell to the right edge of the
                // end cell. Its height stays that of the original range.
                ae r = sheet.getCellBounds(regionId, startRow, startCol, false);
                x1 = r.a;
                cy = r.b;
                r = sheet.getCellBounds(regionId, endRow, endCol, false);
                x2 = r.a + r.c;

                cx = x1;
                vwidth = x2 - x1;
                vheight = originalRect.d;
            } else {
                cx = originalRect.a;
                cy = originalRect.b;
                vheight = originalRect.d;
                vwidth = 0;
            }
        } else {
            int y1;
            boolean rtl = offset.y > originalRect.b;
            int cyy = sheet.getRowY(regionId, row, true);
            int height = sheet.getRowHeight(row);

            if (rtl && vy < cyy + height / 2) {
                row--;
            }
            if (!rtl && vy > cyy + height / 2) {
                row++;
            }
            // Row handling mirrors the column case: clamp to the largest row index, snap at the
            // row midpoint, and round to merged spans.
            if (row > 1048575 || row == -2) {
                row = 1048575;
            }
            if (rtl && row < startRow || !rtl && row == startRow) {
                row = -50;
            }
            if (mergedRanges != null && row != -50) {
                int span = SelectionTracker.getMergedSpan(sheet.getActiveSheet(), range, false);
                if (row > endRow) {
                    row = endRow + ((row - endRow - 1) / span + 1) * span;
                    while (row > 1048575) {
                        row -= span;
                    }
                } else if (row < startRow) {
                    row = startRow - ((startRow - row - 1) / span + 1) * span;
                    while (row < 0) {
                        row += span;
                    }
                    if (row == startRow) {
                        row = endRow;
                    }
                } else {
                    int i = mergedRanges.size() - 1;
                    while (i >= 0) {
                        CellRange r = mergedRanges.elementAt(i--);
                        if (row >= r.getStartRow() && row < r.getEndRow()) {
                            row = r.getEndRow();
                        }
                    }
                }
            }

            pendingEndRow = row;
            if (row != -50) {
                if (row < startRow) {
                    startRow = row;
                } else {
                    endRow = row;
                }
                ae r = sheet.getCellBounds(regionId, startRow, startCol, false);
                cx = r.a;
                y1 = r.b;
                r = sheet.getCellBounds(regionId, endRow, endCol, false);
                vheight = r.b + r.d - y1;
                vwidth = originalRect.c;
                cy = y1;
            } else {
                cx = originalRect.a;
                cy = originalRect.b;
                vheight = originalRect.d;
                vwidth = 0;
            }
        }

        if (cx != selectionRect.a || cy != selectionRect.b || vwidth != selectionRect.c
                || vheight != selectionRect.d) {
            selectionRect.a(cx, cy, vwidth, vheight);
            updateDirty();
            invalidateRect(regionId);
            return true;
        }
        return false;
    }

    /**
     * Decides whether the pointer is nearer a column edge, for a sideways resize, or a row edge,
     * for a vertical one. Within half of the next column past the right edge, x snaps to that
     * edge. Example: rect x 100 and width 50 give edge 150, a next column 40 wide gives 170, and x
     * 160 becomes 150.
     */
    private boolean isResizeTarget(int startRow, int endRow, int startCol, int endCol, ae rect,
                                   int x, int y) {
        int x2 = rect.a + rect.c;
        int x3 = x2 + (endCol < 16383 ? sheet.getColumnWidth(endCol + 1) / 2 : 0);

        if (x <= x2 || x > x3) {
        } else {
            x = x2;
        }

        int y2 = rect.b + rect.d;
        int y3 = y2 + (endRow < 1048575 ? sheet.getRowHeight(endRow + 1) / 2 : 0);

        if (y <= y2 || y > y3) {
        } else {
            y = y2;
        }

        // The left and top limits reach half a cell back into the previous column and row, so the
        // pointer can overshoot a little before it counts as outside.
        int x0 = originalRect.a - (startCol > 0 ? sheet.getColumnWidth(startCol - 1) / 2 : 0);
        int y0 = originalRect.b - (startRow > 0 ? sheet.getRowHeight(startRow - 1) / 2 : 0);
        int xdiff;
        boolean xleft;

        if (x < x0) {
            xdiff = x0 - x;
            xleft = false;
        } else if (x <= x2) {
            xdiff = x2 - x;
            xleft = true;
        } else {
            xdiff = x - x2;
            xleft = false;
        }

        int ydiff;
        boolean ytop;
        if (y < y0) {
            ydiff = y0 - y;
            ytop = false;
        } else if (y <= y2) {
            ydiff = y2 - y;
            ytop = true;
        } else {
            ydiff = y - y2;
            ytop = false;
        }
        // When the pointer is inside only one axis, that axis decides. Inside vertically but
        // outside horizontally means a column resize.
        if (xleft != ytop) {
            return ytop;
        }
        if (xleft) {
            // With the pointer inside both axes, a single-column range is resized by rows and a
            // single-row range by columns. Otherwise the larger distance to an edge decides.
            if (startCol == endCol && startRow != endRow) {
                return false;
            }
            if (startRow == endRow && startCol != endCol) {
                return true;
            }
        }

        return xdiff > ydiff;
    }

    /**
     * Marks the drag as shrinking when a positive pending end lies before the range's current end.
     * The column test runs last, so its result overrides the row's. Pending values of -1 or -50
     * leave the flag as it was.
     */
    private void updateDirty() {
        int val = pendingEndRow;
        if (val > 0) {
            if (val < range.getEndRow()) {
                this.dirty = true;
            } else {
                this.dirty = false;
            }
        }
        val = pendingEndColumn;
        if (val > 0) {
            if (val < range.getEndColumn()) {
                this.dirty = true;
            } else {
                this.dirty = false;
            }
        }
    }

    /**
     * Pixel rectangle of a range within the active region view, built from its top-left corner and
     * the summed column widths and row heights.
     */
    private ae computeRect(CellRange range) {
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int endRow = range.getEndRow();
        int endCol = range.getEndColumn();
        int sheetId = sheet.getActiveRegionViewID();
        return new ae(sheet.getColumnX(sheetId, startCol, false), sheet.getRowY(sheetId, startRow, false),
                sheet.getColumnsWidth(startCol, endCol), sheet.getRowsHeight(startRow, endRow));
    }

    /**
     * Returns the merged ranges inside the area, in reverse order. A null result turns off
     * merged-cell snapping in extendSelection.
     */
    private Vector<CellRange> collectMergedRanges(CellRange range) {
        CellRange[] results = SheetLayoutUtil.findRangesInArea(sheet.getActiveSheet(),
                range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());

        if (results != null && results.length >= 1) {
            Vector<CellRange> merged = new Vector<CellRange>();
            for (int i = results.length - 1; i >= 0; i--) {
                merged.add(results[i]);
            }
            return merged;
        }
        return null;
    }

    /**
     * Clears any visible preview and repaints the whole sheet, so no outline is left behind when
     * the result is taken.
     */
    private void resetHighlight() {
        if (selectionRect != null && selectionRect.c > 0) {
            selectionRect.a(0, 0, 0, 0);
            sheet.invalidate();
        }

        dirty = false;
    }

    /**
     * Ends the drag's preview and returns the range. With no pending change it returns the tracked
     * range object itself. Otherwise it returns a clone whose matching end is replaced by each
     * pending value other than -1.
     */
    CellRange getSelectedRange() {
        resetHighlight();

        if (pendingEndRow == -1 && pendingEndColumn == -1)
            return range;

        CellRange newRange = (CellRange) range.clone();
        if (pendingEndRow != -1)
            newRange.setEndRow(pendingEndRow);
        if (pendingEndColumn != -1)
            newRange.setEndColumn(pendingEndColumn);

        return newRange;
    }

    /**
     * Has to be called before updateSelection, because it sets the region and merged ranges that
     * extendSelection and the split handling use.
     */
    void beginSelection(int viewX, int viewY) {
        anchorRow = range.getStartRow();
        anchorColumn = range.getStartColumn();

        int sheetId = SheetLayoutUtil.getFreezeRegion(sheet, false, viewX, viewY);
        this.regionId = sheetId;

        mergedRanges = collectMergedRanges(range);
    }

    /**
     * Converts a pointer position to a row and column. It first picks the split or freeze region
     * the pointer is in. Status flags 64 and 128 record that the pointer has crossed the split
     * line. A later move back over it is then resolved in the neighbouring region, clamped to at
     * least the freeze value. i and j are passed on as the row and column limits.
     */
    void updateSelection(int viewX, int viewY, int i, int j) {
        SheetView view = sheet;
        int region = SheetLayoutUtil.getFreezeRegion(view, false, viewX, viewY);

        //获取垂直参考对象
        int viewRow = view.getRowAt(region, viewY, true);
        //获取水平参考对象
        int viewCol = view.getColumnAt(region, viewX, true);

        boolean splitColumn = false;
        boolean splitRow = false;
        int splitMode = view.getSplitFreezeType();
        if ((splitMode & 8) != 0) {
            int freezeColumn = view.getSheetViewModel().getScaledWidth();
            int startViewX = view.getSplitX();
            if (SplitBar.isEven(regionId)) {
                if (viewX >= startViewX) {
                    view.setStatusFlags(64);
                } else if (view.hasStatusFlag(64) && view.getLeftColumn(1) != freezeColumn) {
                    region = SplitBar.plusOne(regionId);
                    viewCol = view.getColumnAt(region, viewX, true);
                    if (viewCol < freezeColumn)
                        viewCol = freezeColumn;
                }
            } else if (viewX < startViewX && view.getLeftColumn(regionId) != freezeColumn) {
                region = regionId;
                viewCol = view.getColumnAt(region, viewX, true);
                if (viewCol < freezeColumn)
                    viewCol = freezeColumn;
            }
        }

        if ((splitMode & 4) != 0) {
            int freezeRow = view.getSheetViewModel().getScaledHeight();
            int startViewY = view.getSplitY();
            if (SplitBar.isAtMostOne(regionId)) {
                if (viewY >= startViewY) {
                    view.setStatusFlags(128);
                } else if (view.hasStatusFlag(128) && view.getTopRow(2) != freezeRow) {
                    region = SplitBar.plusTwo(regionId);
                    viewRow = view.getRowAt(region, viewY, true);
                    if (viewRow < freezeRow)
                        viewRow = freezeRow;
                }
            } else if (viewY < startViewY && view.getTopRow(regionId) != freezeRow) {
                region = regionId;
                viewRow = view.getRowAt(region, viewY, true);
                if (viewRow < freezeRow)
                    viewRow = freezeRow;
            }
        }

        // When the pointer leaves the region's bounds, the anchor follows the pointer's row or
        // column and the view scrolls there, so a drag can go past the visible cells.
        ae rect = view.getRegionBounds(region);
        if (viewY < rect.b || viewY > rect.b + rect.d)
            splitRow = true;
        if (viewX < rect.a || viewX > rect.a + rect.c)
            splitColumn = true;
        if (splitRow) {
            anchorRow = viewRow;
        }
        if (splitColumn) {
            anchorColumn = viewCol;
        }
        if (splitRow || splitColumn)
            view.scrollTo(region, anchorRow, anchorColumn);

        extendSelection(region, viewRow, viewCol, viewX, viewY, i, j);
    }

    /**
     * Draws the preview outline with the thick stroke and resets the thin stroke afterwards. For a
     * mirrored layout x is flipped: offset 500, x 100 and width 50 give 351. While shrinking, both
     * rectangles are filled in XOR mode, so their overlap cancels and only the cells being removed
     * stay shaded.
     */
    void paintSelection(p g, int rtlOffset, boolean rtl) {
        if (selectionRect.c == 0 && pendingEndRow != -50 && pendingEndColumn != -50) {
            return;
        }

        q g2 = (q) g;
        g2.setStroke(thickStroke);

        int cx = selectionRect.a;
        int ry = selectionRect.b, rcheight = selectionRect.d;

        if (rtl) {
            cx = rtlOffset - cx - selectionRect.c + 1;
        }
        g2.setColor(com.android.a.a.g.f);
        g2.drawRect(cx - 1, ry - 1, selectionRect.c, rcheight);
        if (dirty) {
            g2.setXORMode(com.android.a.a.g.c);
            int ox = originalRect.a;
            if(rtl){
                ox = rtlOffset - ox - originalRect.c + 1;
            }
            g2.fillRect(ox , originalRect.b ,
                    originalRect.c, originalRect.d);
            g2.fillRect(cx , ry ,
                    selectionRect.c, rcheight);
            g2.setPaintMode();
        }

        g2.setStroke(thinStroke);
    }

    /**
     * Replaces the tracked range and recomputes its pixel bounds. The pending ends and the preview
     * are not reset here.
     */
    void setRange(CellRange cellRange) {
        this.range = cellRange;
        this.originalRect = computeRect(range);
    }
}
