/*
 * Sizes, places and optionally paints a small square marker for one cell, fixed by the row and
 * column given at construction. measure delegates to the inner Indicator. The Indicator first
 * recomputes the square's side, vertical offset and x position from the zoom and the cell's
 * height, using the whole merged range's height when the cell is merged. It then moves the
 * position left and returns the extra left margin needed when the square would start before zero.
 * highlighted picks the plus or minus glyph, and animated suppresses painting.
 */
package emo.ss.model.h.render;

import com.android.a.a.ae;
import com.android.a.a.q;

import app.doors.CellRange;
import emo.ss.embed.SheetView;

/**
 * 单元格高亮显示
 */
public class CellHighlighter {
    private boolean highlighted;
    private boolean animated;

    Indicator indicator;

    private SheetView sheet;
    private int row, col;

    public CellHighlighter(SheetView sheet, int row, int col, boolean highlighted, boolean animated) {
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.highlighted = highlighted;
        this.animated = animated;

        indicator = new Indicator();
    }

    public int measure(q g, SheetView ds, emo.book.model.SheetView tds, int aw, int ah, float zoom, boolean painting) {
        return indicator.measure(g, ds, tds, aw, ah, zoom, painting);
    }

    public boolean matches(int row, int col) {
        return row == this.row && col == this.col;
    }

    class Indicator extends Painter {
        ae bounds;
        int position, offset, length;

        public Indicator() {
        }

        public int measure(q g, SheetView ds, emo.book.model.SheetView tds, int aw, int ah, float zoom, boolean painting) {
            update(ds, tds, aw, ah, zoom);
            // bounds is only created by update's branch that has a SheetView, so if ds has been
            // null on every call the result is 0.
            if (bounds != null && bounds.c > 0) {
                // With zoom 1 and side 10, position aw + 10 drops by 12 to aw − 2; for aw 0 the
                // square is drawn at x = 2 and 4 is returned.
                position -= (int) (length / zoom + 2f);
                if (painting && !animated) {
                    DefaultSettings.drawGradientBox(g, position < 0 ? 2 : position, offset, length, highlighted);
                }
                return position < 0 ? -position + 2 : 0;
            }
            return 0;
        }

        public synchronized void update(SheetView ds, emo.book.model.SheetView tds, int aw, int ah, float zoom) {
            int size, offset, handlerSize;
            if (ds != null) {
                ae dstRect = ds.getCellBounds(ah, row, col, false);

                CellRange selRange = tds.getMergedRange(row, col);
                if (selRange != null) {
                    dstRect.d = tds.getRowsHeight(selRange.getStartRow(), selRange.getEndRow(), zoom);
                }

                // At zoom 1 a row height of 20 gives side min(12, 10) = 10 and offset (20 − 10)/2
                // = 5, centring the square vertically; half the height caps the side on short
                // rows.
                size = (int) (zoom * 12);
                handlerSize = Math.min(size, dstRect.d / 2);
                offset = (dstRect.d - handlerSize) / 2;
                if (bounds == null) {
                    bounds = new ae(aw + dstRect.a, dstRect.b + offset, handlerSize, handlerSize);
                } else {
                    bounds.a(aw + dstRect.a, dstRect.b + offset, handlerSize, handlerSize);
                }
            } else {
                int height = tds.getRowsHeight(row, row, zoom);
                CellRange selRange = tds.getMergedRange(row, col);
                if (selRange != null) {
                    height = tds.getRowsHeight(selRange.getStartRow(), selRange.getEndRow(), zoom);
                }
                size = (int) (zoom * 12);
                handlerSize = Math.min(size, height / 2);
                offset = (height - handlerSize) / 2;
            }
            this.position = aw + handlerSize;
            this.offset = offset;
            length = handlerSize;
        }
    }
}
