package emo.wp.layout;

import emo.i.i.layout.LayoutView;

/**
 * Places the pages of a document view for its zoom, and lays text frames out again.
 */
public final class PageArranger {

    private PageArranger() {
    }

    /**
     * Places the pages of view in rows, space apart: a row holds columns pages (one when the zoom
     * sets no columns; a spread page takes two places), is centred in the available width, and its
     * pages are centred on the row's height. With all false only the rows from the row of target
     * on are placed again, the rows before it keep their places. The view then takes the size of
     * its rows: at least the available width, and as high as the rows with a space below the last.
     * rows and zoomMode are the zoom's page rows and mode; the rows follow from the page count.
     */
    public static void arrange(DocumentView view, PageView target, int space, float visibleX, float visibleY,
            float availHeight, float availWidth, byte rows, byte columns, byte zoomMode, boolean all) {
        LayoutView row = view.getChildView();
        if (row == null) {
            return;
        }
        // choice: pages go in rows of the zoom's page columns, centred, space apart; the visible
        // origin and height do not move them
        int perRow = columns > 0 ? columns : 1;
        boolean placing = all || target == null;
        float y = space;
        float widest = 0.0F;
        int index = 0;
        while (row != null) {
            int count = 0;
            int places = 0;
            float rowWidth = 0.0F;
            float rowHeight = 0.0F;
            LayoutView page = row;
            while (page != null) {
                int need = page instanceof PageView && ((PageView) page).isSpread() ? 2 : 1;
                if (count > 0 && places + need > perRow) {
                    break;
                }
                places += need;
                count++;
                rowWidth += page.getWidth();
                rowHeight = Math.max(rowHeight, page.getHeight());
                page = page.getNextView();
            }
            rowWidth += space * (count - 1);
            if (!placing) {
                for (LayoutView p = row; p != page; p = p.getNextView()) {
                    if (p == target) {
                        placing = true;
                        break;
                    }
                }
            }
            if (placing) {
                float x = Math.max(space, (availWidth - rowWidth) / 2.0F);
                DirectionUtil.layoutFitted(view, row, space, y, x, index, count, 0.5F);
            }
            widest = Math.max(widest, rowWidth + 2.0F * space);
            y += rowHeight + space;
            index += count;
            row = page;
        }
        view.setSize(Math.max(availWidth, widest), y);
    }

    /** Lays the text frame root (the head of a chain of linked frames) out again over start..end. */
    public static void relayout(FlowRootView root, long start, long end) {
        if (root != null) {
            root.layoutRange(start, end);
        }
    }
}
