/*
 * Renders a spreadsheet view into the scale cache and draws it back while zooming; the sheet may
 * be split into up to four regions: left-top, right-top, left-bottom and right-bottom.
 * init(SheetView) captures view offsets, region starts, the split point and which regions exist,
 * then sets the base size, scale and viewport. prepareCache paints each present region's
 * background and scaled objects into its own clipped area of the cache bitmap through
 * table.runLocked. drawCacheToCanvas and drawTemp position the bitmap and split lines by the ratio
 * of the display scale to the cache or app scale. saveTablePosition records a scale that
 * restoreTablePosition uses to rescale the table's offsets.
 */
package emo.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.a.a.d_2;
import com.android.a.a.d.n;

import emo.ss.embed.SheetView;
import emo.ss.model.sheetconfig.RegionSettings;

public class ScaleCacheMultiRegionSS extends ScaleCacheSS {

    private static final String TAG = "ScaleCacheMultiRegionSS";

    /**
     * Region presence for indices 0 to 3 in the order LT, RT, LB, RB; regionViewModels is read
     * with the same indices.
     */
    private boolean hasRegionLT;
    private boolean hasRegionRT;
    private boolean hasRegionLB;
    private boolean hasRegionRB;

    private Point regionStartLT = new Point();
    private Point regionStartLB = new Point();
    private Point regionStartRT = new Point();
    private Point regionStartRB = new Point();

    /**
     * Split point relative to the view origin, because init subtracts tableViewX and tableViewY.
     * The right and bottom regions begin at this point in unscaled cache coordinates.
     */
    private Point tableSplitPos = new Point();

    /**
     * One-pixel black line that drawTemp uses to mark the splits.
     */
    private Paint linePaint = new Paint();

    public ScaleCacheMultiRegionSS() {
        this.linePaint.setColor(Color.BLACK);
        this.linePaint.setStrokeWidth(1);
    }

    @Override
    protected void drawCacheToCanvas(Canvas canvas, Cache cache, float scale, RectF scaledViewPort) {
        // scaleDiff1 stretches the bitmap from the scale it was rendered at to the display scale,
        // and scaleDiff2 scales the view offset relative to appScale. Example: appScale 1 with a
        // cache rendered at 1/1.2 and shown at 1.0 draws the bitmap 1.2 times larger, translated
        // by the unscaled view offset.
        float scaleDiff1 = scale / cache.scale;
        float scaleDiff2 = scale / appScale;

        float translateX = tableViewX * scaleDiff2;
        float translateY = tableViewY * scaleDiff2;

        canvas.save();
        // Translating before scaling keeps the offset in display pixels rather than cache pixels.
        canvas.translate(translateX, translateY);
        canvas.scale(scaleDiff1, scaleDiff1);
        canvas.drawBitmap(cache.bitmap, 0, 0, getCacheBitmapPaint());
        canvas.restore();
    }

    @Override
    public void drawTemp(Canvas canvas, float scale) {
        super.drawTemp(canvas, scale);

        // Example: tableViewY 20, split y 100 and scale/appScale 1.5 put the horizontal line at y
        // = 180.
        float scaleDiff = scale / appScale;

        // A horizontal line is drawn only when a left-bottom region exists, and a vertical line
        // only when a right-top region exists.
        if (hasRegionLB) {
            float y = (tableViewY + tableSplitPos.y) * scaleDiff;
            canvas.drawLine(0, y, canvas.getWidth(), y, linePaint);
        }
        if (hasRegionRT) {
            float x = (tableViewX + tableSplitPos.x) * scaleDiff;
            canvas.drawLine(x, 0, x, canvas.getHeight(), linePaint);
        }
    }

    @Override
    protected void getDefaultScalePivot(PointF outPivot) {
        // Zoom anchors at the viewport's top-left corner.
        outPivot.set(0, 0);
    }

    @Override
    public void init(SheetView table) {
        // Indices 0 to 3 are read in the LT, RT, LB, RB order used throughout prepareCache.
        float scale = SheetView.scale(table.getZoom());

        tableViewX = table.getViewX();
        tableViewY = table.getViewY();

        tableOffsetX = table.getOffsetX();
        tableOffsetY = table.getOffsetY();

        regionStartLT.set(table.getRegionStartX(0), table.getRegionStartY(0));
        regionStartRT.set(table.getRegionStartX(1), table.getRegionStartY(1));
        regionStartLB.set(table.getRegionStartX(2), table.getRegionStartY(2));
        regionStartRB.set(table.getRegionStartX(3), table.getRegionStartY(3));

        hasRegionLT = table.hasRegion(0, null);
        hasRegionRT = table.hasRegion(1, null);
        hasRegionLB = table.hasRegion(2, null);
        hasRegionRB = table.hasRegion(3, null);

        tableSplitPos.set(table.getSplitX(), table.getSplitY());
        // Converts the split point into view-relative coordinates, which the clip and translate
        // steps in prepareCache rely on.
        tableSplitPos.offset(-tableViewX, -tableViewY);

        RectF bounds = new RectF();
        bounds.left = regionStartLT.x;
        bounds.top = regionStartLT.y;
        bounds.right = bounds.left + table.getWidth();
        bounds.bottom = bounds.top + table.getHeight();

        // The app size is passed as 30 times the bounds' right and bottom edges, so the area
        // getScaledViewPort clamps to is far larger than the table itself.
        init(Math.round(bounds.right * 30), Math.round(bounds.bottom * 30), scale, bounds);

        // The table is stored last, so every region field is already filled before prepareCache
        // can use it.
        this.table = table;
    }

    @Override
    protected void prepareCache(Cache cache, float scale) {
        // Renders at a reduced scale; for example, a request for 1.2 is rendered at 1.0, and
        // drawCacheToCanvas then stretches the bitmap by 1.2.
        scale = scale / CACHE_MIN;

        float scaleDiff = scale / appScale;

        RectF scaledViewPort = getScaledViewPort(scaleDiff, null, null);

        // Converts the slot's pixel size to unscaled sheet units, because the canvas is scaled by
        // scaleDiff before any drawing. For example, a slot 1080 wide with scaleDiff 0.5 covers
        // 2160 units.
        float width = cache.width / scaleDiff;
        float height = cache.height / scaleDiff;

        RectF bounds = new RectF();
        Rect roundRect = new Rect();
        com.android.a.a.d.n.b OBJECT_VIEW_LOCATION = new com.android.a.a.d.n.b(0.0F, 0.0F);
        RegionSettings[] regionViewModels = table.getSheetViewModel().getCells();
        Canvas canvas = cache.canvas;

        canvas.save();
        // Fills the whole bitmap, so content from the slot's previous render cannot show through.
        canvas.drawColor(0xfffafafa);
        canvas.scale(scaleDiff, scaleDiff);

        ScaleCacheGraphics2D g = ScaleCacheGraphics2D.createGraphics(this, table.getContext(), canvas, new Paint());
        try {
            table.runLocked(new Runnable() {
                @Override
                public void run() {
                    // Regions are painted in the order LT, RT, LB, RB. Each one sets its bounds,
                    // clips to its own area of the cache, draws its background shifted back by the
                    // view offset and scroll offset, then paints objects with the origin moved to
                    // that region's bounds.
                    if (hasRegionLT) {
                        // The scroll offset applies on an axis only when no neighbouring region
                        // shares that axis. With a right-top region present, the left-top area is
                        // drawn without a horizontal offset.
                        float offsetX = hasRegionRT ? 0 : tableOffsetX;
                        float offsetY = hasRegionLB ? 0 : tableOffsetY;

                        bounds.left = regionStartLT.x + offsetX;
                        bounds.top = regionStartLT.y + offsetY;
                        // With a right-top region, the left-top area ends at the split column;
                        // otherwise it spans the whole cache width in sheet units.
                        bounds.right = bounds.left + (hasRegionRT ? tableSplitPos.x : width);
                        bounds.bottom = bounds.top + (hasRegionLB ? tableSplitPos.y : height);

                        bounds.round(roundRect);

                        RegionSettings regionSettings = regionViewModels[0];

                        Object layer = com.android.a.a.d_2.save(g);
                        g.clipRect(0, 0,
                                Math.round(hasRegionRT ? tableSplitPos.x : width),
                                Math.round(hasRegionLB ? tableSplitPos.y : height));

                        g.translate(-tableViewX, -tableViewY);
                        g.translate(-offsetX, -offsetY);
                        table.getUI().drawSheetBackground(g, regionSettings, roundRect.left, roundRect.top,
                                roundRect.width(), roundRect.height());

                        // Each translate pair undoes the previous one, so every drawing step
                        // starts from the same clipped origin.
                        g.translate(offsetX, offsetY);
                        g.translate(tableViewX, tableViewY);

                        g.translate(-bounds.left, -bounds.top);
                        table.getMediatorComponent().paintScaledObjects(g, SheetView.unscale(appScale), OBJECT_VIEW_LOCATION);
                        g.translate(bounds.left, bounds.top);

                        com.android.a.a.d_2.restore(g, layer);
                    }

                    if (hasRegionRT) {
                        // The right-top region always takes the horizontal scroll offset; the
                        // vertical offset applies only when there is no right-bottom region.
                        float offsetX = tableOffsetX;
                        float offsetY = hasRegionRB ? 0 : tableOffsetY;

                        bounds.left = regionStartRT.x + offsetX;
                        bounds.top = regionStartRT.y + offsetY;
                        bounds.right = bounds.left + (width - tableSplitPos.x);
                        bounds.bottom = bounds.top + (hasRegionLB ? tableSplitPos.y : height);

                        bounds.round(roundRect);

                        RegionSettings regionSettings = regionViewModels[1];

                        Object layer = com.android.a.a.d_2.save(g);
                        g.clipRect(tableSplitPos.x, 0,
                                Math.round(width - tableSplitPos.x),
                                Math.round(hasRegionLB ? tableSplitPos.y : height));

                        g.translate(-tableViewX, -tableViewY);
                        g.translate(-offsetX, -offsetY);
                        table.getUI().drawSheetBackground(g, regionSettings, roundRect.left, roundRect.top,
                                roundRect.width(), roundRect.height());

                        g.translate(offsetX, offsetY);
                        g.translate(tableViewX, tableViewY);

                        // Shifts the region's content so its bounds begin at the split column
                        // inside the cache.
                        g.translate(tableSplitPos.x - bounds.left, -bounds.top);
                        table.getMediatorComponent().paintScaledObjects(g, SheetView.unscale(appScale), OBJECT_VIEW_LOCATION);
                        g.translate(-tableSplitPos.x + bounds.left, bounds.top);

                        com.android.a.a.d_2.restore(g, layer);
                    }

                    if (hasRegionLB) {
                        // The left-bottom region always takes the vertical scroll offset; the
                        // horizontal offset applies only when there is no right-bottom region.
                        float offsetX = hasRegionRB ? 0 : tableOffsetX;
                        float offsetY = tableOffsetY;

                        bounds.left = regionStartLB.x + offsetX;
                        bounds.top = regionStartLB.y + offsetY;
                        bounds.right = bounds.left + (hasRegionRT ? tableSplitPos.x : width);
                        bounds.bottom = bounds.top + (height - tableSplitPos.y);

                        bounds.round(roundRect);

                        RegionSettings regionSettings = regionViewModels[2];

                        Object layer = com.android.a.a.d_2.save(g);
                        g.clipRect(0, tableSplitPos.y,
                                Math.round(hasRegionRT ? tableSplitPos.x : width),
                                Math.round(height - tableSplitPos.y));

                        g.translate(-tableViewX, -tableViewY);
                        g.translate(-offsetX, -offsetY);
                        table.getUI().drawSheetBackground(g, regionSettings, roundRect.left, roundRect.top,
                                roundRect.width(), roundRect.height());

                        g.translate(offsetX, offsetY);
                        g.translate(tableViewX, tableViewY);

                        g.translate(-bounds.left, tableSplitPos.y - bounds.top);
                        table.getMediatorComponent().paintScaledObjects(g, SheetView.unscale(appScale), OBJECT_VIEW_LOCATION);
                        g.translate(bounds.left, -tableSplitPos.y + bounds.top);

                        com.android.a.a.d_2.restore(g, layer);
                    }

                    if (hasRegionRB) {
                        // The right-bottom region takes both scroll offsets, and its area begins
                        // at the split point on both axes.
                        float offsetX = tableOffsetX;
                        float offsetY = tableOffsetY;

                        bounds.left = regionStartRB.x + offsetX;
                        bounds.top = regionStartRB.y + offsetY;
                        bounds.right = bounds.left + (width - tableSplitPos.x);
                        bounds.bottom = bounds.top + (height - tableSplitPos.y);

                        bounds.round(roundRect);

                        RegionSettings regionSettings = regionViewModels[3];

                        Object layer = com.android.a.a.d_2.save(g);
                        g.clipRect(tableSplitPos.x, tableSplitPos.y,
                                Math.round(width - tableSplitPos.x),
                                Math.round(height - tableSplitPos.y));

                        g.translate(-tableViewX, -tableViewY);
                        g.translate(-offsetX, -offsetY);
                        table.getUI().drawSheetBackground(g, regionSettings, roundRect.left, roundRect.top,
                                roundRect.width(), roundRect.height());

                        g.translate(offsetX, offsetY);
                        g.translate(tableViewX, tableViewY);

                        g.translate(tableSplitPos.x - bounds.left, tableSplitPos.y - bounds.top);
                        table.getMediatorComponent().paintScaledObjects(g, SheetView.unscale(appScale), OBJECT_VIEW_LOCATION);
                        g.translate(-tableSplitPos.x + bounds.left, -tableSplitPos.y + bounds.top);

                        com.android.a.a.d_2.restore(g, layer);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The graphics wrapper is disposed and the canvas is restored even after a failure, so
            // the next render starts from an untransformed canvas.
            g.dispose();
            canvas.restore();
        }

        // Stamping the scale and viewport is what makes ready() true. The stored scale is the
        // reduced render scale, which drawCacheToCanvas divides the display scale by.
        cache.scale = scale;
        cache.viewPort.set(scaledViewPort);
    }

    @Override
    public void restoreTablePosition() {
        // 按缓存缩放比例还原表格偏移量
        float diff = cacheScale / appScale;
        // The offsets are scaled by cacheScale/appScale and truncated toward zero. For example,
        // with appScale 1, an offset of 150 and cacheScale 1.5 gives 225, and an offset of 101
        // with cacheScale 0.5 gives 50.
        int offsetX = (int) (tableOffsetX * diff);
        int offsetY = (int) (tableOffsetY * diff);

        table.setOffsetX(offsetX);
        table.setOffsetY(offsetY);
    }

    @Override
    public void saveTablePosition(float scale) {
        // Only records the scale; the offsets are not changed until restoreTablePosition runs.
        this.cacheScale = scale;
    }
}
