/*
 * Caches a zoomed rendering of a spreadsheet view and paints it during a pinch zoom, with the
 * top-left corner held fixed. init(SheetView) builds the viewport from the first column and row
 * origin plus the scroll offset, sizes the content at thirty times the viewport's right and bottom
 * edges, and copies the view origin and offsets into fields. prepareCache draws the cells and then
 * the mediator's scaled objects into the cache bitmap while the sheet is locked. drawCacheToCanvas
 * places the bitmap past left and top strips as wide as the sheet's view origin, which drawTemp
 * paints. saveTablePosition turns the confirmed scale's viewport into a cell plus fractional
 * offsets, and restoreTablePosition scrolls the sheet back to them.
 */
package emo.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;

import com.android.a.a.d.n;

import emo.ss.embed.SheetView;

public class ScaleCacheSS extends ScaleCacheAbstract {
    private static final String TAG = "ScaleCacheSS";
    private static final int VIEWPORT_GRAVITY = Gravity.TOP | Gravity.LEFT; /* 缩放时让表格固定左上角 */
    protected SheetView table;
    /**
     * The scale last passed to saveTablePosition, returned by getCacheScale.
     */
    protected float cacheScale;
    /**
     * cacheStartCol, cacheStartRow and both offset rates are written together by saveTablePosition
     * and read together by restoreTablePosition.
     */
    protected int cacheStartCol;
    protected int cacheStartRow;
    /**
     * Copied from the sheet in init; prepareCache and drawing use these copies rather than
     * querying the sheet again.
     */
    protected int tableStartX;
    protected int tableStartY;
    protected int tableViewX;
    protected int tableViewY;
    protected int tableOffsetX;
    protected int tableOffsetY;
    /**
     * Fraction of the start cell's width or height by which the view is scrolled into that cell.
     */
    protected float cacheOffsetXRate;
    protected float cacheOffsetYRage;

    /**
     * Reused by every drawTemp call, which resets its style and color each time.
     */
    private Paint headerPaint = new Paint();

    @Override
    public void dispose() {
        super.dispose();
        // prepareCache and restoreTablePosition dereference table, so init must run again before
        // reuse.
        table = null;
    }

    @Override
    protected void drawCacheToCanvas(Canvas canvas, Cache cache, float currentScale, RectF currentViewPort) {
        float scaleFromCache = currentScale / cache.scale;
        float leftHWithScaleFromCache = (currentViewPort.left - cache.viewPort.left) / cache.viewPort.width() * cache.width;
        float topHWithScaleFromCache = (currentViewPort.top - cache.viewPort.top) / cache.viewPort.height() * cache.height;
        // Unlike the slide and word caches, the bitmap is shifted by the view origin scaled to the
        // current zoom, in screen pixels before the cache stretch; e.g. a view X of 40, appScale 1
        // and currentScale 1.5 shift it 60 pixels.
        float scaleFromApp = currentScale / appScale;
        float translateX = tableViewX * scaleFromApp;
        float translateY = tableViewY * scaleFromApp;
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scaleFromCache, scaleFromCache);
        canvas.drawBitmap(cache.bitmap, -leftHWithScaleFromCache, -topHWithScaleFromCache, getCacheBitmapPaint());
        canvas.restore();
    }

    /**
     * Fills a left strip of width translateX and a top strip of height translateY across the
     * canvas, then outlines both strips and their shared corner with a second fixed color. onDraw
     * calls it after every sheet draw, cached or live.
     */
    public void drawTemp(Canvas canvas, float currentScale) {
        float scaleFromApp = currentScale / appScale;
        float translateX = tableViewX * scaleFromApp;
        float translateY = tableViewY * scaleFromApp;

        headerPaint.setStyle(Paint.Style.FILL);
        headerPaint.setColor(-789517);
        canvas.drawRect(0, 0, translateX, canvas.getHeight(), headerPaint);
        canvas.drawRect(0, 0, canvas.getWidth(), translateY, headerPaint);
        headerPaint.setStyle(Paint.Style.STROKE);
        headerPaint.setColor(-2960686);
        canvas.drawRect(0, 0, translateX, canvas.getHeight(), headerPaint);
        canvas.drawRect(0, 0, canvas.getWidth(), translateY, headerPaint);
        canvas.drawRect(0, 0, translateX, translateY, headerPaint);
    }

    public float getCacheScale() {
        return cacheScale;
    }

    @Override
    protected void getDefaultScalePivot(PointF pivot) {
        pivot.set(0.5f, 0.5f);
    }

    @Override
    protected int getViewPortGravity() {
        return VIEWPORT_GRAVITY;
    }

    @Override
    protected void getViewPortPadding(RectF paddingPercent) {
        paddingPercent.setEmpty();
    }

    public void init(SheetView table) {
        // The app scale comes from the sheet's zoom through SheetView.scale.
        float appScale = SheetView.scale(table.getZoom());
        RectF viewPort = new RectF();
        // The viewport is in sheet coordinates: column 0's x plus the horizontal scroll offset,
        // likewise for rows, with the sheet view's size.
        viewPort.left = table.getColumnX(0) + table.getOffsetX();
        viewPort.top = table.getRowY(0) + table.getOffsetY();
        viewPort.right = viewPort.left + table.getWidth();
        viewPort.bottom = viewPort.top + table.getHeight();

        // content size is 30 times the visible right/bottom edge
        init(Math.round(viewPort.right * 30),
                Math.round(viewPort.bottom * 30),
                appScale, viewPort);

        this.table = table;
        this.tableViewX = table.getViewX();
        this.tableViewY = table.getViewY();
        this.tableStartX = table.getColumnX(0);
        this.tableStartY = table.getRowY(0);
        this.tableOffsetX = table.getOffsetX();
        this.tableOffsetY = table.getOffsetY();
    }

    @Override
    protected void prepareCache(final Cache cache, float cacheScale) {
        // Same split as the other caches, e.g. 2.4 gives 2.0 and with appScale 1.25 a ratio of
        // 1.6.
        float cacheScaleWithAppScale = cacheScale / 1.2f;  /* 相对于APP的缩放 */
        final float scaleFromAppScale = cacheScaleWithAppScale / appScale; /* 相对于APP缓存的缩放 */
        final RectF cacheViewPort = getScaledViewPort(scaleFromAppScale, null, null);

        Canvas canvas = cache.canvas;
        canvas.save();
        canvas.drawColor(0xFFFAFAFA);

        // Only the ratio to appScale is applied here, and viewport values reach the sheet without
        // being divided by appScale.
        canvas.scale(scaleFromAppScale, scaleFromAppScale);    /* 相对于容器的缩放 */

        // The graphics wrapper is created with this cache and disposed in the finally block.
        ScaleCacheGraphics2D g2d = ScaleCacheGraphics2D.createGraphics(this, table.getContext(), canvas, new Paint());

        try {
            // Both drawing passes run inside the sheet's runLocked.
            table.runLocked(new Runnable() {
                @Override
                public void run() {
                    // Moves the first cell to its place in the cache, e.g. start X 50, view X 40
                    // and viewport left 300 give -290.
                    float translateX = tableStartX - tableViewX - cacheViewPort.left;
                    float translateY = tableStartY - tableViewY - cacheViewPort.top;
                    g2d.translate(translateX, translateY);
                    // The static border scale is set just for drawSheet and cleared right after.
                    SheetView.setBorderScale(scaleFromAppScale);
                    // The requested sheet region is the viewport less the scroll offsets, rounded
                    // to whole units.
                    table.getUI().drawSheet(g2d,
                            Math.round(cacheViewPort.left - tableOffsetX),
                            Math.round(cacheViewPort.top - tableOffsetY),
                            Math.round(cacheViewPort.width()),
                            Math.round(cacheViewPort.height()));
                    SheetView.setBorderScale(null);
                    // Undoes the cell shift so the object pass starts from the scaled origin with
                    // its own shift.
                    g2d.translate(-translateX, -translateY);

                    translateX = -cacheViewPort.left;
                    translateY = -cacheViewPort.top;
                    g2d.translate(translateX, translateY);
                    // Objects are shifted only by the viewport origin, not by the start and view
                    // offsets used for cells.
                    table.getMediatorComponent().paintScaledObjects(g2d, SheetView.unscale(appScale),
                            new n.b(0, 0));
                    g2d.translate(-translateX, -translateY);
                }
            });
        } catch (Exception e) {
            // Failures are printed and not rethrown; finally disposes g2d and restores the canvas,
            // and the cache fields below are still set.
            e.printStackTrace();
        } finally {
            g2d.dispose();
            canvas.restore();
        }

        cache.scale = cacheScaleWithAppScale;
        cache.viewPort.set(cacheViewPort);
    }

    public void restoreTablePosition() {
        // Example: a column 80 wide with a saved rate of 0.25 gives an X offset of 20. The sheet
        // scrolls to the cell first, then the offsets are applied.
        int scrollCol = cacheStartCol;
        int scrollRow = cacheStartRow;
        float offsetXRate = cacheOffsetXRate;
        float offsetYRate = cacheOffsetYRage;
        int offsetX = (int) (table.getColumnWidth(scrollCol) * offsetXRate);
        int offsetY = (int) (table.getRowHeight(scrollRow) * offsetYRate);
        table.scrollToCell(0, scrollRow, scrollCol);
        table.setOffsetX(offsetX);
        table.setOffsetY(offsetY);
    }

    public void saveTablePosition(float currentScale) {
        // Example: a viewport left of 250 lies in column 3 when columns 0 to 2 total 240, so the X
        // offset is 10 and, for a 40-wide column, the rate is 0.25.
        float scale = currentScale / appScale;
        RectF viewPort = getScaledViewPort(scale, null, null);

        int scrollCol = table.getColumnAt(Math.round(viewPort.left));
        int scrollRow = table.getRowAt(Math.round(viewPort.top));
        int startX = scrollCol > 0 ? table.getColumnsWidth(0, scrollCol - 1) : 0;
        int startY = scrollRow > 0 ? table.getRowsHeight(0, scrollRow - 1) : 0;
        float offsetX = viewPort.left - startX;
        float offsetY = viewPort.top - startY;
        float offsetXRate = offsetX / table.getColumnWidth(scrollCol);
        float offsetYRate = offsetY / table.getRowHeight(scrollRow);

        // The full current scale is stored, not its ratio to appScale.
        this.cacheScale = currentScale;
        this.cacheStartCol = scrollCol;
        this.cacheStartRow = scrollRow;
        this.cacheOffsetXRate = offsetXRate;
        this.cacheOffsetYRage = offsetYRate;
    }
}
