/*
 * Keeps a two-slot bitmap cache of rendered content so a view can be drawn at a changing zoom
 * scale without re-rendering every frame. drawCacheToCanvas(Canvas, float) draws from the front
 * slot while holding the lock on the slot array. When that slot is not ready, or no longer fits
 * the scaled viewport, it posts a prepare request to a background HandlerThread. handleMessage
 * renders into the back slot through the subclass's prepareCache, swaps the two slots under the
 * same lock, then tells the callback to invalidate. init supplies the app size, scale and viewport
 * that every viewport computation starts from, and dispose stops the thread and recycles both
 * bitmaps.
 */
package emo.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;

import java.util.Arrays;

public abstract class ScaleCacheAbstract implements Handler.Callback {
    /**
     * This is the only message code handled. postPrepareCacheMessage removes queued ones before
     * sending, so only the latest requested scale waits in the queue.
     */
    private static final int MESSAGE_PREPARE_CACHE = 11111;

    /**
     * Invoked on the background thread, after a freshly prepared slot has been swapped to the
     * front, so the receiver can schedule a redraw.
     */
    public interface Callback {
        void notifyInvalidate();
    }

    /**
     * One cache slot: the bitmap and its canvas, the logical size in use, the scale it was
     * rendered at and the viewport it covers. A scale of -1 and an empty viewport mark a slot that
     * has not been rendered yet.
     */
    public static class Cache {
        public Bitmap bitmap;
        public Canvas canvas;
        public int width;
        public int height;
        public float scale = -1f;
        public RectF viewPort = new RectF();

        protected Cache() {
        }

        /**
         * Reuses the bitmap whenever it is at least as large as requested in both dimensions, so
         * width and height can be smaller than the bitmap itself. Only a bitmap that is too small
         * is recycled and replaced. For example, an 800x600 bitmap asked for 700x650 is replaced
         * by a new 700x650 one, because 600 < 650.
         */
        void create(int newWidth, int newHeight) {
            if (this.bitmap != null &&
                    (this.bitmap.getWidth() < newWidth ||
                            this.bitmap.getHeight() < newHeight)) {
                this.bitmap.recycle();
                this.bitmap = null;
                this.canvas = null;
            }

            if (this.bitmap == null) {
                this.bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(this.bitmap);
            }

            this.width = newWidth;
            this.height = newHeight;
        }

        /**
         * create alone never makes a slot ready: prepareCache must also stamp a positive scale and
         * a non-empty viewport.
         */
        boolean ready() {
            return this.bitmap != null && this.scale > 0 && !this.viewPort.isEmpty();
        }

        /**
         * Returns the slot to its unrendered state and drops the bitmap; dispose calls this for
         * both slots.
         */
        void reset() {
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }

            this.canvas = null;
            this.scale = -1f;
            this.width = 0;
            this.height = 0;
            this.viewPort.setEmpty();
        }

        @Override
        public String toString() {
            return "Cache{" +
                    "width=" + width +
                    ", height=" + height +
                    ", scale=" + scale +
                    ", viewPort=" + viewPort +
                    '}';
        }
    }

    private static final String TAG = "ScaleCacheAbstract";
    protected static final boolean log = false;

    /**
     * CACHE_MAX limits how many times larger than the visible viewport a cached area may be before
     * it counts as stale. Subclasses divide the display scale by CACHE_MIN to get the render
     * scale.
     */
    protected static final float CACHE_MIN = 1.2f;
    protected static final float CACHE_MAX = 1.4f;

    /**
     * Base scale and viewport set by init; other scales are turned into ratios against appScale,
     * so it must be nonzero before drawing.
     */
    protected float appScale;
    protected RectF appViewPort = new RectF();
    private int appWidth;
    private int appHeight;
    /**
     * Null until setScalePivot supplies a point; while null, getScalePivot falls back to the
     * subclass default. Its values are fractions of the viewport's width and height.
     */
    private PointF appScalePivot;

    /**
     * Index 0 is the front slot that drawing reads, and index 1 is the back slot that prepareCache
     * writes. swapCache exchanges them under this array's lock, which drawCacheToCanvas also
     * holds. Slot 0 stays null until the first swap.
     */
    private final Cache[] caches = new Cache[2];
    /**
     * Scratch objects reused on each draw and viewport computation, so no allocation happens per
     * frame.
     */
    private Paint cachePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Matrix matrix = new Matrix();
    private RectF viewPort = new RectF();
    private PointF scalePivot = new PointF();
    private RectF padding = new RectF();

    private boolean disposed = false;

    private HandlerThread handlerThread;
    private Handler threadHandler;
    private Callback callback;

    /**
     * handleMessage runs on this thread's looper, so every prepareCache triggered by a posted
     * message runs off the caller's thread.
     */
    protected ScaleCacheAbstract() {
        handlerThread = new HandlerThread("ScaleCacheThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        threadHandler = new Handler(handlerThread.getLooper(), this);
    }

    private Cache getCacheForDrawToCanvas() {
        return this.caches[0];
    }

    /**
     * Creates the back slot lazily and sizes it to the app viewport rounded to whole pixels. For
     * example, a 1079.6 x 1919.4 viewport gives a 1080 x 1919 slot.
     */
    private Cache getCacheForPrepare() {
        Cache cache = caches[1];
        if (cache == null) {
            cache = new Cache();
            caches[1] = cache;
        }

        int newCacheWidth = Math.round(appViewPort.width());
        int newCacheHeight = Math.round(appViewPort.height());
        cache.create(newCacheWidth, newCacheHeight);

        return cache;
    }

    private void swapCache() {
        synchronized (this.caches) {
            Cache temp = caches[0];
            caches[0] = caches[1];
            caches[1] = temp;
        }
    }

    /**
     * 检查指定的viewport现在是否在cache中
     */
    protected boolean cacheBoundsReady(Cache cache, float scale, RectF bounds) {
        // Subclasses may override this test; the shared rule lives in cacheBoundsReadyCommon.
        return cacheBoundsReadyCommon(cache, scale, bounds);
    }

    /**
     * The cache is ready when its viewport contains the requested bounds and is not more than
     * CACHE_MAX times the visible size at this scale in either dimension. Example: appScale 1,
     * scale 2 and an app viewport 1000 wide give a visible width of 500 and a limit of 700. A
     * cached viewport 800 wide is then stale even though it contains the bounds, which forces a
     * re-render.
     */
    protected boolean cacheBoundsReadyCommon(Cache cache, float scale, RectF bounds) {
        boolean cacheReady = cache.viewPort.contains(bounds);
        if (cacheReady) {
            // 判断cache所覆盖的范围是否超过限制
            float scaleDiff = scale / appScale;
            cacheReady = !(cache.viewPort.width() > appViewPort.width() / scaleDiff * CACHE_MAX);
            cacheReady = cacheReady &&
                    !(cache.viewPort.height() > appViewPort.height() / scaleDiff * CACHE_MAX);
        }
        return cacheReady;
    }

    public void dispose() {
        // The flag is set first so that a prepare already running on the background thread skips
        // its swap and callback. After this call threadHandler is null, so nothing may post
        // prepare requests.
        disposed = true;

        threadHandler.removeMessages(MESSAGE_PREPARE_CACHE);
        threadHandler = null;

        handlerThread.quit();
        handlerThread = null;

        for (Cache cache : caches) {
            if (cache != null) {
                cache.reset();
            }
        }

        Arrays.fill(caches, null);
        callback = null;
    }

    /**
     * Draws the given slot for the display scale. It is called with the slot lock held, and
     * scaledViewPort comes from getScaledViewPort.
     */
    protected abstract void drawCacheToCanvas(Canvas canvas, Cache cache, float scale,
                                              RectF scaledViewPort);


    /**
     * 使用cache绘制当前视口的内容，同时根据需要在后台线程刷新cache
     *
     * @return 是否绘制成功
     */
    public final boolean drawCacheToCanvas(Canvas canvas, float scale) {
        // The result is false when the front slot is missing or not ready, and in that case a
        // prepare request is always posted. After a successful draw, a new prepare is posted only
        // when the scaled viewport has left the cached area or the cache covers too much for this
        // scale.
        boolean result = false;
        synchronized (this.caches) {
            Cache cache = getCacheForDrawToCanvas();
            boolean prepareCache = true;

            if (cache != null && cache.ready()) {
                result = true;

                // 获取scale时的viewport
                getScaledViewPort(scale / appScale, viewPort, matrix);
                drawCacheToCanvas(canvas, cache, scale, viewPort);

                // 检查当前的viewport是否在cache中
                if (cacheBoundsReady(cache, scale, viewPort)) {
                    // cache好了，不需要再准备新的cache
                    prepareCache = false;
                }
            }
            // Repeated requests made while rendering replace each other in the queue instead of
            // piling up.
            if (prepareCache) {
                postPrepareCacheMessage(scale);
            }
        }

        return result;
    }

    public final float getAppScale() {
        return appScale;
    }

    public final void getAppViewPort(RectF outViewPort) {
        if (outViewPort != null) {
            outViewPort.set(appViewPort);
        }
    }

    protected Paint getCacheBitmapPaint() {
        return this.cachePaint;
    }

    protected abstract void getDefaultScalePivot(PointF outPivot);

    /**
     * Writes into the caller's point; a set pivot takes priority over the subclass default.
     */
    public final void getScalePivot(PointF outPivot) {
        if (appScalePivot != null) {
            outPivot.set(appScalePivot);
        } else {
            getDefaultScalePivot(outPivot);
        }
    }

    /**
     * Scales the app viewport by 1/scaleDiff about the pivot, then moves it to lie within the app
     * area widened by padding. If it is larger than that area, it is placed by gravity: left,
     * right or otherwise centered. If it fits, it is only pushed back inside. Example: app width
     * 1000, no padding, viewport 0..1000, pivot x 0.5 and scaleDiff 0.5 give -500..1500, and the
     * centered start is (1000-2000)/2 = -500. A null output rect or matrix is allocated here.
     */
    protected final RectF getScaledViewPort(float scaleDiff, RectF outViewPort, Matrix matrix) {
        // 根据缩放前后的尺寸比，获取缩放后，当前屏幕的视口区域

        if (outViewPort == null) {
            outViewPort = new RectF(appViewPort);
        } else {
            outViewPort.set(appViewPort);
        }
        getScalePivot(scalePivot);
        getViewPortPadding(padding);

        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        // The pivot fractions locate the fixed point inside the viewport; pivot (0, 0) keeps the
        // top-left corner still while zooming.
        matrix.setScale(1 / scaleDiff, 1 / scaleDiff,
                outViewPort.left + outViewPort.width() * scalePivot.x,
                outViewPort.top + outViewPort.height() * scalePivot.y);
        matrix.mapRect(outViewPort);

        int gravity = getViewPortGravity();

        float left = -padding.left;
        float right = appWidth + padding.right;
        float start = outViewPort.left;
        float width = outViewPort.width();
        if (width > right - left) {
            // 应用窗口容不下缩小后的ui
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    start = left;
                    break;
                case Gravity.RIGHT:
                    start = right - outViewPort.width();
                    break;
                default:
                    start = left + ((right - left) - outViewPort.width()) / 2;
                    break;
            }
        } else {
            // When the width fits, the viewport cannot cross both edges at once, so at most one of
            // these clamps applies.
            if (outViewPort.left < left) {
                start = left;
            }
            if (outViewPort.right > right) {
                start = right - outViewPort.width();
            }
        }

        float top = -padding.top;
        float bottom = appHeight + padding.bottom;
        float startY = outViewPort.top;
        float height = outViewPort.height();
        if (height > bottom - top) {
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    startY = top;
                    break;
                case Gravity.BOTTOM:
                    startY = bottom - outViewPort.height();
                    break;
                default:
                    startY = top + (bottom - top - outViewPort.height()) / 2;
                    break;
            }
        } else {
            if (outViewPort.top < top) {
                startY = top;
            }
            if (outViewPort.bottom > bottom) {
                startY = bottom - outViewPort.height();
            }
        }

        // Only the position changes; the scaled width and height are kept.
        outViewPort.offsetTo(start, startY);

        return outViewPort;
    }

    /**
     * Takes an absolute scale rather than a ratio, and copies the result out of the shared scratch
     * rect into the caller's rect.
     */
    public void getScaledViewPort(float scale, RectF outViewPort) {
        getScaledViewPort(scale / this.appScale, viewPort, matrix);
        outViewPort.set(viewPort);
    }

    protected abstract int getViewPortGravity();

    protected abstract void getViewPortPadding(RectF outViewPort);

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == MESSAGE_PREPARE_CACHE) {
            try {
                // The scale arrives boxed in msg.obj because postPrepareCacheMessage passes it as
                // the message object.
                float scale = (float) msg.obj;

                if (disposed) {
                    return true;
                }

                try {
                    // The drawing flag is cleared in finally, so it is reset even when
                    // prepareCache throws.
                    MainApp.setDrawingCache(true);
                    prepareCache(getCacheForPrepare(), scale);
                } finally {
                    MainApp.setDrawingCache(false);
                }

                // Checked again because dispose may run while rendering; skipping the swap keeps a
                // disposed cache from being brought to the front.
                if (disposed) {
                    return true;
                }

                swapCache();

                Callback callback = this.callback;
                if (callback != null) {
                    callback.notifyInvalidate();
                }
            } catch (Exception e) {
                // Failures are printed and the message still counts as handled, so the front slot
                // keeps its previous content.
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Must run before drawing or preparing, because the slot size, viewport clamping and all scale
     * ratios come from these values.
     */
    protected void init(int width, int height, float scale, RectF viewPort) {
        appWidth = width;
        appHeight = height;
        appScale = scale;

        appViewPort.set(viewPort);
    }

    public boolean isDisposed() {
        return disposed;
    }

    public final void postPrepareCacheMessage(float scale) {
        // A render that is already running is not interrupted; only queued requests are replaced.
        threadHandler.removeMessages(MESSAGE_PREPARE_CACHE);
        threadHandler.obtainMessage(MESSAGE_PREPARE_CACHE, scale).sendToTarget();
    }

    protected abstract void prepareCache(Cache cache, float scale);

    /**
     * 同步调用方法
     *
     * @param scale 显示缩放比例
     */
    public void prepareCacheNow(float scale) {
        // Renders and swaps on the caller's thread, without the drawing flag and without notifying
        // the callback.
        prepareCache(getCacheForPrepare(), scale);
        swapCache();
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    public final void setScalePivot(PointF pivot) {
        if (pivot != null) {
            // The pivot is copied, so later changes to the caller's point do not move the pivot.
            appScalePivot = new PointF(pivot.x, pivot.y);
        } else {
            appScalePivot = null;
        }
    }
}
