/*
 * Caches a zoomed rendering of one presentation slide in a bitmap and paints that bitmap while a
 * pinch zoom is in progress. init(SlideView) reads the current slide, its size at the view scale
 * and the on-screen viewport, hands them to the base init, and asks the browser kit to fill
 * slideSize and slideObjectsBounds. prepareCache later renders the slide into a cache canvas at a
 * requested scale and records that scale and viewport on the cache. drawCacheToCanvas maps such a
 * cache onto the live canvas for the current scale and viewport. saveSlidePosition stores where
 * the viewport's top-left lands at the confirmed scale.
 */
package emo.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;

import com.android.a.a.d.n;

import emo.commonkit.font.FontGraphics;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.presentation.view.SlideView;

public class ScaleCachePG extends ScaleCacheAbstract {
    private static final String TAG = "ScaleCachePG";
    private static final int VIEWPORT_GRAVITY = Gravity.CENTER; // 缩放时让幻灯片始终处于缩放View最中央
    private int slideIndex;
    private SlideView slideView;
    /**
     * slideSize and slideObjectsBounds are filled once by getSlideObjectBounds in init and reused
     * by every prepareCache call.
     */
    private PointF slideSize = new PointF();
    /**
     * Written by saveSlidePosition and handed out by reference through getCacheSlidePosition.
     */
    private PointF cacheSlidePosition = new PointF();
    private RectF slideObjectsBounds = new RectF();

    @Override
    public void dispose() {
        super.dispose();
        // prepareCache reads slideView.getContext(), so init must run again before this cache
        // renders after dispose.
        slideView = null;
    }

    @Override
    protected void drawCacheToCanvas(Canvas canvas, Cache cache, float currentScale, RectF currentViewPort) {
        // The cache bitmap is stretched by the ratio of the current scale to the scale it was
        // rendered at, e.g. rendered at 2.0 and shown at 3.0 gives 1.5. The viewport shift is
        // turned into a fraction of the cache viewport, then into bitmap pixels: with a cache
        // viewport 1000 wide, a 2000-pixel-wide bitmap and a current left 100 larger, the bitmap
        // is drawn at -200 before the stretch.
        float scaleFromCache = currentScale / cache.scale;
        float leftHWithScaleFromCache = (currentViewPort.left - cache.viewPort.left) / cache.viewPort.width() * cache.width;
        float topHWithScaleFromCache = (currentViewPort.top - cache.viewPort.top) / cache.viewPort.height() * cache.height;
        canvas.save();
        canvas.scale(scaleFromCache, scaleFromCache);
        canvas.drawBitmap(cache.bitmap, -leftHWithScaleFromCache, -topHWithScaleFromCache, getCacheBitmapPaint());
        // isScaleStart is consumed once: whichever draw sees it first clears it and calls
        // refresh2(true).
        if (MainApp.getInstance().isScaleStart) {
            MainApp.getInstance().isScaleStart = false;
            MainApp.getInstance().getIsfKit().refresh2(true);
        }

        // Pairs with the save above so the stretch does not carry into the caller's later drawing.
        canvas.restore();
    }

    public PointF getCacheSlidePosition() {
        return cacheSlidePosition;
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
        // Sets 50 on all four sides of paddingPercent, whereas the sheet and word caches use no
        // padding.
        paddingPercent.set(50, 50, 50, 50);
    }

    public void init(SlideView slideView) {
        PresentationModel presentationModel = slideView.getPresent();
        // The model's getColumn() value is taken as the index of the slide to cache.
        int slideIndex = presentationModel.getColumn();
        ShapeGroup2 shapeGroup2 = presentationModel.getSlide(slideIndex);
        n viewLocation = slideView.getViewLocation();
        float appScale = (float) slideView.getViewScale();

        // The slide's getView3() and getWord() values times appScale give the cached content size,
        // e.g. 960 at scale 1.5 rounds to 1440.
        int slideWidth = Math.round(shapeGroup2.getView3() * appScale);
        int slideHeight = Math.round(shapeGroup2.getWord() * appScale);
        RectF viewPort = new RectF();
        // The viewport origin is the negated view location, e.g. a() of -200 gives left 200; its
        // size is the SlideView's size.
        viewPort.left = -(float) viewLocation.a();
        viewPort.top = -(float) viewLocation.b();
        viewPort.right = viewPort.left + slideView.getWidth();
        viewPort.bottom = viewPort.top + slideView.getHeight();

        init(slideWidth, slideHeight, appScale, viewPort);

        // prepareCache reads slideView, slideIndex and the bounds filled below, so these must be
        // set before any render.
        this.slideView = slideView;
        this.slideIndex = slideIndex;
        MainApp.getInstance().getBrowserKit().getSlideObjectBounds(slideIndex, slideSize, slideObjectsBounds);
    }

    @Override
    protected synchronized void prepareCache(Cache cache, float cacheScale) {
        float cacheScaleWithAppScale = cacheScale / 1.2f;  /* 相对于APP的缩放 */
        float scaleFromAppScale = cacheScaleWithAppScale / appScale;            /* 相对于APP缓存的缩放 */
        // For example, a cacheScale of 2.4 gives 2.0 relative to the app, and with appScale 1.25
        // the viewport is scaled by 1.6.
        RectF viewPort = getScaledViewPort(scaleFromAppScale, null, null);
        /* 平移到幻灯片由于缩放消失的点(左上角) */
        float leftHWithCacheScale = (viewPort.left / appScale - slideObjectsBounds.left) * cacheScaleWithAppScale;
        float topHWithCacheScale = (viewPort.top / appScale - slideObjectsBounds.top) * cacheScaleWithAppScale;

        Canvas canvas = cache.canvas;
        canvas.save();
        // Fills the whole bitmap before any transform so pixels from an earlier render are
        // covered.
        canvas.drawColor(0xFFFAFAFA);
        // The shift is already in cache pixels, so it is applied before scaling. Example: viewport
        // left 300 at appScale 1.5 is 200 slide units; with bounds left -20 that is 220, times 2.0
        // gives a 440-pixel shift.
        canvas.translate(-leftHWithCacheScale, -topHWithCacheScale);
        canvas.scale(cacheScaleWithAppScale, cacheScaleWithAppScale); /* 相对于容器的缩放 */
        // A fresh FontGraphics wraps the cache canvas for each render and is disposed right after
        // drawSlide.
        FontGraphics g = FontGraphics.createGraphics(slideView.getContext(), canvas, new Paint());
        MainApp.getInstance().getBrowserKit().drawSlide(
                g, slideIndex, slideSize, slideObjectsBounds);
        g.dispose();
        // In sign view the ink session is drawn over the slide, with the viewport divided by
        // appScale into slide units and unit factors, since the canvas is already scaled.
        if (MainApp.getInstance().isSignView()) {
            if (MainApp.getInstance().isScaleStart) {
                MainApp.getInstance().isScaleStart = false;
                MainApp.getInstance().getIsfKit().refresh2(true);
            }
            RectF tmpRect = new RectF();
            tmpRect.set(viewPort.left / appScale, viewPort.top / appScale, viewPort.right / appScale, viewPort.bottom / appScale);
            MainApp.getInstance().getIsfKit().getSession().drawScaled(canvas, tmpRect, 0, 0, 1, 1);
        }
        canvas.restore();

        // drawCacheToCanvas divides by cache.scale and maps through cache.viewPort, so both must
        // describe what was just rendered.
        cache.scale = cacheScaleWithAppScale;
        cache.viewPort.set(viewPort);
    }

    public void saveSlidePosition(float currentScale) {
        // Example: currentScale 3 with appScale 1.5 gives 2, so a scaled viewport left of 100 is
        // stored as 200.
        float scale = currentScale / appScale;
        RectF viewPort = getScaledViewPort(scale, null, null);
        cacheSlidePosition.set(viewPort.left * scale, viewPort.top * scale);
    }
}
