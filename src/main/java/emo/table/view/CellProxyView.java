/*
 * CellProxyView stands in for another TableCellView2 inside a different row. bindSource shares the
 * source's table context and cell info and copies its type, and most geometry, inset, border and
 * layout-item queries are then forwarded to that source, so the proxy keeps no layout of its own.
 * paint copies the source's current size, type and border flags into the proxy's inherited fields,
 * clips the canvas to a border rectangle and paints the source's child views at the proxy's
 * offset. For cells that are not covered it then paints its layout items and borders. bindSource
 * has to run before any forwarded call, because sourceCell is null until then; dispose, clear and
 * close set it back to null along with every cached value.
 */
package emo.table.view;

import android.graphics.Canvas;

import com.android.a.a.ae;
import com.android.a.a.d_2;

import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.style.BorderStyle;

import java.util.List;

public class CellProxyView extends TableCellView2 {

    /**
     * The cell this proxy mirrors. It is assigned only in bindSource and nulled by dispose, so
     * every forwarding getter depends on bindSource having run.
     */
    private TableCellView2 sourceCell;
    /** Cached bounds, minimum size and border style of the proxy, reset by dispose (as RowView holds them). */
    private ViewBounds boundsCache;
    private float minWidth;
    private float minHeight;
    private BorderStyle borderStyle;

    /**
     * With no preceding follow view the proxy counts as the start of its row. Otherwise it is the
     * start only when its parent row has no previous view.
     */
    @Override
    public boolean isAtRowStart() {
        if (preFollow == null) {
            return true;
        }

        RowView row = getParentFrag();
        if(row.getPreView() != null) {
            return false;
        }
        return true;
    }

    /**
     * The context and cell info are taken by reference, not rebuilt. Adopting the source's type
     * means isMerged and the type tests in paint see the source's kind.
     */
    public void bindSource(TableCellView2 sourceView) {
        this.sourceCell = sourceView;
        this.layoutStrategy = sourceView.getTableContext();
        this.viewModel = sourceView.getCellInfo();
        setCellType(sourceView.getType1());
    }

    @Override
    public List<LayoutItem> getLayoutItems() {
        return sourceCell.getLayoutItems();
    }

    @Override
    public boolean isLayoutEmpty() {
        return sourceCell.isLayoutEmpty();
    }

    /**
     * The inherited cleanup runs first, then dispose drops the source and the cached values.
     */
    @Override
    public void clear() {
        super.clear();
        this.dispose();
    }

    @Override
    synchronized public void close() {
        setParent(null);
        setChildView(null);
        setPreView(null);
        setNextView(null);
        this.dispose();
    }

    /**
     * Sizes go back to zero and styles to null. Each non-null borderArray entry is recycled and
     * layoutTable is released before both references are dropped. bindSource must run again before
     * the proxy can be painted or queried.
     */
    @Override
    synchronized public void dispose() {
        boundsCache =null;

        cachedWidth = 0f;
        cachedHeight= 0f;

        minWidth  =0f;
        minHeight = 0f;

        border    =null;
        borderStyle =null;

        if (borderArray != null) {
            for(int i = 0; i < borderArray.length; i++) {
                if(borderArray[i] != null) {
                    borderArray[i].recycle();
                }
            }
            borderArray = null;
        }
        if (layoutTable != null) {
            layoutTable.release();
            layoutTable = null;
        }
        borders = null;

        layoutStrategy = null;
        viewModel = null;

        preFollow = null;
        firstFollow = null;
        border = null;
        childViews = null;

        sourceCell = null;
        anchor = null;
    }

    /**
     * True for anything the inherited equals accepts and also for anything the source cell equals,
     * so a lookup for the source can also match its proxy.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) || sourceCell.equals(obj);
    }
    @Override
    public Recyclable getBorder() {
        return sourceCell.getBorder();
    }
    @Override
    public float getBottomInset() {
        return sourceCell.getBottomInset();
    }

    @Override
    public short getDirection() {
        return sourceCell.getDirection();
    }
    @Override
    public float getHeight() {
        return sourceCell.getHeight();
    }
    @Override
    public float getLayoutLocation(byte axis) {
        return sourceCell.getLayoutLocation(axis);
    }
    @Override
    public float getLayoutSpan(byte axis) {
        return sourceCell.getLayoutSpan(axis);
    }
    @Override
    public float getLeftInset() {
        return sourceCell.getLeftInset();
    }
    @Override
    public float getRightInset() {
        return sourceCell.getRightInset();
    }
    @Override
    public float getTopInset() {
        return sourceCell.getTopInset();
    }
    @Override
    public int getType() {
        return sourceCell.getType();
    }

    @Override
    public int getType1() {
        return sourceCell.getType1();
    }
    @Override
    public float getWidth() {
        return sourceCell.getWidth();
    }
    @Override
    public float getX() {
        return sourceCell.getX();
    }
    @Override
    public float getY() {
        return sourceCell.getY();
    }
    /**
     * The type comes from the source through getType1, and 36 is the value that paint labels as a
     * covered cell.
     */
    @Override
    public boolean isMerged() {
        return (getType1() == 36);
    }

    /**
     * The source is painted through the proxy's own position and clip. Nothing is drawn when the
     * proxy is unbound, when the context is missing or invalid, when there is no root, or when the
     * source is vertical.
     */
    @Override
    synchronized public void paint(Canvas canvas, FontGraphics g, PaintContext paintContext, float tx, float ty, float mapScale) {
    	if (sourceCell == null || layoutStrategy == null || layoutStrategy.isInvalid()) {
    		return;
    	}
        if(this.getRoot() == null) {
            return;
        }

        if (sourceCell.isVertical()) {
            return;
        }
        border = getBorder();
        setBorderFlags(sourceCell.getStyleFlags());

        // These fields are copied so that computeBorderRect and paintCellBorders, which run on
        // this proxy, use the source's current spacing, border and size.
        leadingSpace = sourceCell.leadingSpace;
        bottomBorder = sourceCell.bottomBorder;
        height = sourceCell.getHeight();
        width = sourceCell.getWidth();
        type = sourceCell.getType1();

        // 获取边界
        g.getCanvas().save();
        final ae clip = g.getClipBounds();
        ae clip_clone = new ae(clip);
        final int clipX = clip_clone.a;
        final int midY = clip_clone.b;
        final float clipRight = clip_clone.c;
        final float midH = clip_clone.d;

        // The color saved here is restored at the end of the normal drawing path.
        final com.android.a.a.g g_color = g.getColor();

        // 获取单元格偏移(x,y为相对于左上角的距离)
        float x = getX();
        float y = getY();

        // tx and ty are the caller's offsets, so x and y become the cell's absolute position in
        // unscaled units.
        x += tx;
        y += ty;
        // A cell of type 32 gets only its borders. The canvas is restored and the method returns
        // before any clipping or content painting.
        if (getType1() == 32) {
            if (border != null) {
                this.paintCellBorders(g, x, y, this.width, this.height, mapScale, clip);
            }

            g.getCanvas().restore();
            return;
        }
        {
            ae newClip=new ae(clip_clone);
            // The clip origin is made relative to the cell in pixels and then divided by mapScale
            // to get layout units. For example, with clip left 300, x 100 and mapScale 2, adjX is
            // (300 - 200) / 2 = 50.
            float adjX = newClip.a - x * mapScale;
            float adjY = newClip.b - y * mapScale;
            float adjRight = clipRight;
            float adjH = midH;

            // 归一化坐标系
            adjX = adjX / mapScale;
            adjY = adjY / mapScale;
            adjRight = adjRight / mapScale;
            adjH = adjH / mapScale;
            float cellW = this.width;
            float cellHeight = this.height;

            // 将clip设置为单元格的坐标之上
            ViewBounds bounds = computeBorderRect(x, y, cellW, cellHeight, mapScale);

            // 判断是否为覆盖单元格
            boolean isCovered = getType1() == 36;
            // For a covered cell the clip is narrowed to a strip 12 units wide at the cell's x.
            // When the row's top gap is at most 1, the strip moves up 1 pixel after truncation (y
            // 40.7 becomes 39). When the row top is at most 1, it grows 2 pixels taller.
            if(isCovered) {
                bounds.x = x * mapScale;
                bounds.width = 12 * mapScale;

                RowView rowView = this.getParentFrag();
                if (rowView != null) {
                    if(rowView.getTopGap() <= 1) {
                        bounds.y = (int) bounds.y - 1;
                    }
                    if(rowView.getRowTop() <= 1) {
                        bounds.height = (int) bounds.height + 2;
                    }
                }
            } else {
                // Other cells paint the source's content only when the graphics object asks for
                // shading.
                if(g.isPaintShading()) {
                    sourceCell.paintContent(canvas, g, x, y, getWidth(),this.getHeight(), mapScale);
                }
            }

            // When printing, the clip starts at 0 and its height grows by the old y, so it still
            // ends at the same bottom. For example, y 30 with height 50 becomes y 0 with height
            // 80.
            if(g.isPrintTable()) {
                int testY = (int) bounds.y;
                bounds.y = 0;
                bounds.height += testY;

            }
            else if(!g.isShowDashedFrame()) {
                // 正常边框遮盖虚框
                if( border != null && ((BorderBox)border).getTopLine() == null) // choice: only the clip's top (y) moves, so the test is on the box's top line
                    bounds.y -= 1;
            }

            // bounds is recycled right after the clip is set, so it must not be read after this
            // point.
            g.clipRect((int) bounds.x, (int) bounds.y, (int) bounds.width, (int) bounds.height);
            bounds.recycle();

            // 由源单元格自行绘制
            if(sourceCell.getType1() == 37) {
                sourceCell.paint(canvas, g, paintContext, tx, ty, mapScale);
            } else {
                // 获取该单元格的排列方式
                short direction = this.getDirection();
                LayoutView cellView = sourceCell.getChildView();
                // For directions 0 and 1, each child is tested against the clip's horizontal
                // values with its own y and height. For other directions it is tested against the
                // vertical values with its own x and width. Negative sizes are raised to 0.1 so
                // the test always gets a positive extent.
                if (direction == 0 || direction == 1) {
                    while (cellView != null) {
                        float cellH = cellView.getHeight();
                        if (cellH < 0) {
                            cellH = 0.1f;
                        }

                        if (cellView.isInPaintArea(adjX, cellView.getY(), adjRight, cellH)) {
                            cellView.paint(canvas, g, paintContext, x, y, mapScale);
                        }
                        cellView = cellView.getNextView();
                    }
                }
                else {
                    while (cellView != null) {
                        float cellW_1 = cellView.getWidth();
                        if (cellW_1 < 0) {
                            cellW_1 = 0.1f;
                        }
                        if (cellView.isInPaintArea(cellView.getX(), adjY, cellW_1, adjH)) {
                            cellView.paint(canvas, g, paintContext, x, y, mapScale);
                        }

                        cellView = cellView.getNextView();
                    }

                }
            }
            // After this restore, drawing is no longer limited to the cell rectangle. Only cells
            // that are not covered then paint their layout items and borders, with the original
            // clip passed to paintCellBorders.
            g.getCanvas().restore();
            if (!isCovered) {
                float cx = x;
                float cy = y;
                Object state = d_2.a(g);
                // getLayoutItems forwards to the source, so childViews ends up holding the
                // source's items.
                childViews = getLayoutItems();
                if (childViews != null) {
                    paintChildren(canvas, g, childViews, paintContext, mapScale, cx, cy);
                }
                // 画单元格边框
                if(border != null) {
                    d_2.a(g, clip);
                    this.paintCellBorders(g, x, y, this.width, this.height, mapScale, clip);
                }
                d_2.a(g, state);
            }
            // Only the color is restored here, since the canvas was already restored above.
            g.setColor(g_color);
        }
    }

    /**
     * Width updates go to the source, whose width this proxy reports.
     */
    @Override
    protected void updateCellWidth() {
        sourceCell.updateCellWidth();
    }
}
