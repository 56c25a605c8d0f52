/*
 * Caches a zoomed rendering of a word-processing view and paints it during a pinch zoom, keeping
 * content centered horizontally and pinned to the top. init(EWord) takes the content size, zoom
 * and scroll position, recentres the viewport horizontally when the content is narrower than the
 * view, and passes them to the base init. prepareCache paints the view's UI and, in sign view, the
 * ink session into the cache bitmap at a requested scale. drawCacheToCanvas maps that bitmap onto
 * the live canvas for the current scale and viewport.
 */
package emo.main;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;

import app.wp.control.EWord;
import app.wp.control.WPViewSizer;

public class ScaleCacheWP extends ScaleCacheAbstract {
    private static final String TAG = "ScaleCacheWP";
    private static final int VIEWPORT_GRAVITY = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
    private EWord word;

    @Override
    public void dispose() {
        super.dispose();
        // prepareCache casts word.getUI(), so init must run again before this cache renders after
        // dispose.
        word = null;
    }

    @Override
    protected void drawCacheToCanvas(Canvas canvas, Cache cache, float currentScale, RectF currentViewPort) {
        // Same mapping as the slide cache: the viewport shift becomes a fraction of the cache
        // viewport, then bitmap pixels, before the ratio of current to cached scale is applied.
        float scaleFromCache = currentScale / cache.scale;
        float wordScrollX = currentViewPort.left;
        float wordScrollY = currentViewPort.top;
        float leftHWithScaleFromCache = (wordScrollX - cache.viewPort.left) / cache.viewPort.width() * cache.width;
        float topHWithScaleFromCache = (wordScrollY - cache.viewPort.top) / cache.viewPort.height() * cache.height;

        canvas.save();
        canvas.scale(scaleFromCache, scaleFromCache);
        canvas.drawBitmap(cache.bitmap, -leftHWithScaleFromCache, -topHWithScaleFromCache, getCacheBitmapPaint());
        canvas.restore();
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

    public void init(EWord word) {
        int maxRight = word.getContentWidth();
        int maxBottom = word.getContentHeight();
        // The zoom is used directly as the app scale.
        float zoom = word.getZoom();

        RectF viewPort = new RectF();
        viewPort.left = word.getScrollX();
        viewPort.top = word.getScrollY();
        viewPort.right = viewPort.left + word.getWidth();
        viewPort.bottom = viewPort.top + word.getHeight();

        float left, top;
        left = viewPort.left;
        top = viewPort.top;

        // Content narrower than the view is centered: content 600 wide in a 1000-wide view gives
        // left -200, 200 blank on each side; top stays at the scroll position.
        if (maxRight < viewPort.width()) {
            left = (maxRight - viewPort.width()) / 2;
        }

        viewPort.offsetTo(left, top);
        init(maxRight, maxBottom, zoom, viewPort);
        this.word = word;
    }

    @Override
    protected void prepareCache(final Cache cache, float cacheScale) {
        float cacheScaleWithAppScale = cacheScale / 1.2f;  /* 相对于APP的缩放 */
        // For example, a cacheScale of 2.4 gives 2.0, and with a zoom of 1.25 the viewport is
        // scaled by 1.6.
        float scaleFromAppScale = cacheScaleWithAppScale / appScale; /* 相对于缓存的缩放 */
        RectF cacheViewPort = getScaledViewPort(scaleFromAppScale, null, null);

        Canvas canvas = cache.canvas;
        canvas.save();
        canvas.drawColor(0xFFFAFAFA);
        canvas.scale(scaleFromAppScale, scaleFromAppScale);    /* 相对于容器的缩放 */

        // A negative left only arises from the centering in init, and only then is this extra
        // horizontal shift applied.
        if (appViewPort.left < 0) {
            canvas.translate(appViewPort.left, 0);
        }

        // Applied after the scale, so the viewport offsets are in app-scaled units.
        canvas.translate(-cacheViewPort.left, -cacheViewPort.top);
        ((WPViewSizer) word.getUI()).paint(canvas);

        // In sign view the ink session is drawn over the page with the viewport divided by
        // appScale and appScale as factors, unlike the slide cache's unit factors.
        if (MainApp.getInstance().isSignView()) {
            if (MainApp.getInstance().isScaleStart) {
                MainApp.getInstance().isScaleStart = false;
                MainApp.getInstance().getIsfKit().refresh2(true);
            }
            RectF tmpRect = new RectF();
            tmpRect.set(cacheViewPort.left / appScale, cacheViewPort.top / appScale, cacheViewPort.right / appScale, cacheViewPort.bottom / appScale);
            MainApp.getInstance().getIsfKit().getSession().drawScaled(canvas, tmpRect, 0, 0, appScale, appScale);
        }
        canvas.restore();
        // drawCacheToCanvas relies on these matching the render just made.
        cache.scale = cacheScaleWithAppScale;
        cache.viewPort.set(cacheViewPort);
    }
}
