/*
 * A View that shows a pinch-zoom preview over a document and turns two finger positions into a
 * clamped scale. initForWP, initForSS and initForPG set up a word, sheet or slide cache; onDraw
 * checks them in that order, drawing the cached bitmap when it can and otherwise the live view
 * through a viewport transform, and falls back to scaleBuffer and matrix when no cache is set.
 * init must run before updateScale or confirmScale, which measure finger spacing against the
 * starting spacing; confirmScale writes the final position back to the sheet or slide. freeBuffer
 * drops the caches and views.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import emo.presentation.view.SlideView;
import emo.ss.embed.SheetView;
import app.wp.control.EWord;
import app.wp.control.ScrollBarRenderer;

public class ScaleOperateView extends View implements ScaleCacheAbstract.Callback {
    /**
     * Finger spacing when init ran; getNewScale divides by it.
     */
    private float originDistance;

    private float originScale;

    /**
     * Scale last set by updateScale or update2, and the value onDraw renders at.
     */
    private float currentScale;

    /**
     * minScale and maxScale bound every scale from getNewScale.
     */
    private float minScale;

    private float maxScale;

    private float lastScale;

    private Bitmap scaleBuffer;

    private PointF pointCenter = new PointF();

    /**
     * Only used when no cache is set, to transform scaleBuffer.
     */
    private Matrix matrix = new Matrix();

    private ScaleCacheWP scaleCacheWP;

    private ScaleCachePG scaleCachePG;

    private ScaleCacheSS scaleCacheSS;

    private EWord word;

    private SlideView slideView;

    private SheetView table;

    /**
     * Reused by onDraw on each frame and refilled from the active cache.
     */
    private RectF appViewPort = new RectF();

    private RectF scaledViewPort = new RectF();

    public ScaleOperateView(Context context) {
        super(context);
    }

    private static float distance(PointF point1, PointF point2) {
        return (float) Math.hypot(point1.x - point2.x, point1.y - point2.y);
    }

    private float getNewScale(PointF downPoint1, PointF downPoint2) {
        // Example: spacing grows from 200 to 300, a ratio of 1.5; from a starting scale of 1.0
        // that is 1.5, cut to maxScale if it is, say, 1.2.
        float deltaPercent = distance(downPoint1, downPoint2) / originDistance;
        return Math.min(Math.max(originScale * deltaPercent, minScale), maxScale);
    }

    /**
     * The scale from these points goes to the sheet and slide caches, but the return value is
     * currentScale as last set by updateScale or update2. The word cache gets no position here.
     */
    public float confirmScale(PointF downPoint1, PointF downPoint2) {
        float scaleRadix = getNewScale(downPoint1, downPoint2);
        if (scaleCacheSS != null) {
            scaleCacheSS.saveTablePosition(scaleRadix);
            table.applyScaleCache(scaleCacheSS, false);
        }
        if (scaleCachePG != null) {
            scaleCachePG.saveSlidePosition(scaleRadix);
            PointF slidePosition = scaleCachePG.getCacheSlidePosition();
            if (slidePosition != null) {
                // The stored position is negated before being given back as the slide's view
                // location.
                slideView.setScaledViewLocation(new PointF(-slidePosition.x, -slidePosition.y));
            }
        }

        return currentScale;
    }

    /**
     * The word and slide caches are disposed before being dropped, while the sheet cache is only
     * dropped.
     */
    public void freeBuffer() {
        word = null;
        if (scaleCacheWP != null) {
            scaleCacheWP.dispose();
            scaleCacheWP = null;
        }
        table = null;
        scaleCacheSS = null;
        slideView = null;
        if (scaleCachePG != null) {
            scaleCachePG.dispose();
            scaleCachePG = null;
        }
    }

    public PointF getPointCenter() {
        return pointCenter;
    }

    public void init(Bitmap scaleBuffer, PointF point1, PointF point2, PointF pointCenter, float originScale,
                     float minScale, float maxScale) {
        this.scaleBuffer = scaleBuffer;
        this.pointCenter.set(pointCenter.x, pointCenter.y);
        originDistance = distance(point1, point2);
        this.originScale = originScale;
        lastScale = originScale;
        this.minScale = minScale;
        this.maxScale = maxScale;
        matrix.reset();
        // Starts the fallback matrix at originScale; later updates replace it with the ratio to
        // originScale around pointCenter.
        matrix.setScale(this.originScale, this.originScale);
    }

    /**
     * Sets no finger spacing or bounds, for scales driven through update2 rather than finger
     * points.
     */
    public void init2(Bitmap scaleBuffer, PointF pointCenter, float originScale) {
        this.scaleBuffer = scaleBuffer;
        this.pointCenter.set(pointCenter);
        this.originScale = originScale;
        lastScale = originScale;
        matrix.reset();
    }

    public void initForPG(SlideView slideView) {
        this.slideView = slideView;
        // The cache object is created once and reused on later gestures.
        if (scaleCachePG == null) {
            scaleCachePG = new ScaleCachePG();
            scaleCachePG.setCallback(this);
        }
        scaleCachePG.init(slideView);
        // Renders at once at the app scale, whereas the sheet and word caches post a message to
        // render.
        scaleCachePG.prepareCacheNow(scaleCachePG.getAppScale());
    }

    public void initForSS(SheetView table) {
        this.table = table;
        if (scaleCacheSS == null) {
            // The multi-region subclass is picked only when the cache is first created.
            if (table.isMultiRegion()) {
                scaleCacheSS = new ScaleCacheMultiRegionSS();
            } else {
                scaleCacheSS = new ScaleCacheSS();
            }
            scaleCacheSS.setCallback(this);
        }
        scaleCacheSS.init(table);
        scaleCacheSS.postPrepareCacheMessage(scaleCacheSS.getAppScale());
    }

    public void initForWP(EWord word) {
        this.word = word;
        if (scaleCacheWP == null) {
            scaleCacheWP = new ScaleCacheWP();
            scaleCacheWP.setCallback(this);
        }
        scaleCacheWP.init(word);
        scaleCacheWP.postPrepareCacheMessage(scaleCacheWP.getAppScale());
    }

    @Override
    public void notifyInvalidate() {
        // postInvalidate may be called from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scaleCacheWP != null) {
            // A true result means the cache was drawn; otherwise the live view is drawn with a
            // viewport transform.
            if (scaleCacheWP.drawCacheToCanvas(canvas, currentScale)) {
                return;
            }
            scaleCacheWP.getAppViewPort(appViewPort);
            scaleCacheWP.getScaledViewPort(currentScale, scaledViewPort);
            float translateX = appViewPort.left - scaledViewPort.left;
            float translateY = appViewPort.top - scaledViewPort.top;
            // Example: an app viewport 1000 wide over a scaled viewport 500 wide stretches the
            // drawing by 2.
            float scaleX = appViewPort.width() / scaledViewPort.width();
            float scaleY = appViewPort.height() / scaledViewPort.height();
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(scaleX, scaleY, -translateX, -translateY);
            canvas.translate(-word.getScrollX(), -word.getScrollY());
            // Scroll bars are disabled only around this dispatchDraw and enabled again right
            // after.
            ScrollBarRenderer.getInstance().setDisabled(true);
            word.dispatchDraw(canvas);
            ScrollBarRenderer.getInstance().setDisabled(false);
        } else if (scaleCacheSS != null) {
            // This branch restores its own save and returns early, after drawTemp paints the
            // strips over either result.
            if (!scaleCacheSS.drawCacheToCanvas(canvas, currentScale)) {
                scaleCacheSS.getAppViewPort(appViewPort);
                scaleCacheSS.getScaledViewPort(currentScale, scaledViewPort);
                float translateX = appViewPort.left - scaledViewPort.left;
                float translateY = appViewPort.top - scaledViewPort.top;
                float scaleX = appViewPort.width() / scaledViewPort.width();
                float scaleY = appViewPort.height() / scaledViewPort.height();
                canvas.save();
                canvas.translate(translateX, translateY);
                canvas.scale(scaleX, scaleY, -translateX, -translateY);
                table.drawOverlays(canvas);
                canvas.translate(table.getViewX(), table.getViewY());
                table.getMediatorComponent().draw(canvas);

                canvas.restore();
            }
            scaleCacheSS.drawTemp(canvas, currentScale);
            return;
        } else if (scaleCachePG == null) {
            // With no cache set, the prepared bitmap is drawn through the fallback matrix, if
            // there is one.
            if (scaleBuffer != null) {
                canvas.drawBitmap(scaleBuffer, matrix, null);
            }
            return;
        } else {
            if (scaleCachePG.drawCacheToCanvas(canvas, currentScale)) {
                return;
            }
            scaleCachePG.getAppViewPort(appViewPort);
            scaleCachePG.getScaledViewPort(currentScale, scaledViewPort);
            float translateX = appViewPort.left - scaledViewPort.left;
            float translateY = appViewPort.top - scaledViewPort.top;
            float scaleX = appViewPort.width() / scaledViewPort.width();
            float scaleY = appViewPort.height() / scaledViewPort.height();
            canvas.save();
            canvas.translate(translateX, translateY);
            canvas.scale(scaleX, scaleY, -translateX, -translateY);
            slideView.draw(canvas);
        }
        // Balances the save of the word and slide live paths; their cache-hit paths return before
        // saving.
        canvas.restore();

    }

    public void update2(float scale) {
        currentScale = scale;
        // Example: originScale 1 and a new scale of 2 enlarge the fallback bitmap two times about
        // pointCenter.
        float scaleRadix = currentScale / originScale;
        matrix.reset();
        matrix.postScale(scaleRadix, scaleRadix, pointCenter.x, pointCenter.y);
        postInvalidate();
    }

    public float updateScale(PointF downPoint1, PointF downPoint2) {
        currentScale = getNewScale(downPoint1, downPoint2);
        // The matrix gets the ratio to originScale, not the absolute scale, pivoting on
        // pointCenter.
        float deltaPercent = currentScale / originScale;
        matrix.reset();
        matrix.postScale(deltaPercent, deltaPercent, pointCenter.x, pointCenter.y);

        postInvalidate();
        return currentScale;
    }
}
