/*
 * Full-screen view that shows the text at a changing zoom during a pinch and reports the result.
 * init records the starting finger positions, the scale center, the starting zoom and its bounds.
 * Each move with two or more pointers sets zoom to originScale × current finger distance ÷
 * starting distance, clamped to the bounds, then redraws and calls onChanged; ACTION_UP computes
 * the same clamped value and calls onConfirm. Drawing uses the ScaleCacheTxt set up by initForTxt,
 * painting the TxtScrollView content directly when the cache cannot draw, or a bitmap through the
 * matrix when no cache exists.
 */
package com.syrotro.txtreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import emo.main.ScaleCacheAbstract;

/**
 * 处理setupOperationView()生成的view的交互, 及回调
 */
public class TxtScaleOperateView extends View implements ScaleCacheAbstract.Callback {

    private TxtScrollView txtScrollView;
    /**
     * Finger positions are copied in init and then overwritten by onTouchEvent.
     */
    private PointF point1 = new PointF();

    private PointF point2 = new PointF();
    private OnZoomChangedListener callback2;
    /**
     * Kept by reference from init.
     */
    private PointF pointCenter = new PointF();
    private float originScale;
    private float minScale;
    private float maxScale;
    /**
     * Last clamped zoom, read by onDraw.
     */
    private float currentScale;
    /**
     * Finger distance at init; every later scale is relative to it.
     */
    private float originDistance;
    private Bitmap scaleBuffer;
    /**
     * Only used on the bitmap drawing path.
     */
    private Matrix matrix = new Matrix();

    private ScaleCacheTxt scaleCacheTxt;
    private RectF appViewPort = new RectF();
    private RectF scaledViewPort = new RectF();

    public TxtScaleOperateView(Context context, OnZoomChangedListener listener) {
        super(context);
        callback2 = listener;
    }


    public void init(Bitmap buffer, PointF point1, PointF point2, PointF scaleCenter,
                     float originzoom, float minzoom, float maxzoom) {
        this.scaleBuffer = buffer;
        this.point1.set(point1.x, point1.y);
        this.point2.set(point2.x, point2.y);
        pointCenter = scaleCenter;
        originDistance = distance(point1, point2);
        originScale = originzoom;
        minScale = minzoom;
        maxScale = maxzoom;
        matrix.reset();
    }

    /**
     * The cache is made once per instance with this view as callback, so notifyInvalidate triggers
     * redraws; preparation is posted at the app's current scale.
     */
    public void initForTxt(TxtScrollView view) {
        txtScrollView = view;
        if (scaleCacheTxt == null) {
            scaleCacheTxt = new ScaleCacheTxt();
            scaleCacheTxt.setCallback(this);
        }
        scaleCacheTxt.init(view);
        scaleCacheTxt.postPrepareCacheMessage(scaleCacheTxt.getAppScale());
    }

    public void confirmScale() {
        if (callback2 != null) {
            // Example: starting distance 200, now 300, originScale 1.2 gives 1.8; at 400 it gives
            // 2.4, clamped to a max of 2.0.
            float scale = distance(point1, point2) / originDistance;
            float newZoom = originScale * scale;
            newZoom = Math.min(Math.max(newZoom, minScale), maxScale);
            callback2.onConfirm(newZoom, pointCenter);
        }
    }

    private static float distance(PointF point1, PointF point2) {
        return (float) Math.hypot(point1.x - point2.x, point1.y - point2.y);
    }

    public void updateScale() {
        float scale = distance(point1, point2) / originDistance;
        float newZoom = originScale * scale;
        newZoom = Math.min(Math.max(newZoom, minScale), maxScale);
        currentScale = newZoom;
        // The matrix needs a factor relative to the starting zoom, e.g. 1.8 / 1.2 = 1.5, applied
        // around pointCenter.
        newZoom = newZoom/originScale;
        matrix.reset();
        matrix.postScale(newZoom, newZoom, pointCenter.x, pointCenter.y);
        postInvalidate();
        if (callback2 != null) {
            callback2.onChanged(currentScale);
        }
    }

    /**
     * Afterwards onDraw draws nothing until initForTxt or init supplies a new source.
     */
    public void freeBuffer() {
        txtScrollView = null;
        if (scaleCacheTxt != null) {
            scaleCacheTxt.dispose();
            scaleCacheTxt = null;
        }
        if (scaleBuffer != null) {
            scaleBuffer.recycle();
            scaleBuffer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scaleCacheTxt != null) {
            // When the cache cannot draw at this scale, the app viewport is mapped onto the scaled
            // viewport and the view's content is painted through that transform.
            if (!scaleCacheTxt.drawCacheToCanvas(canvas, currentScale)) {
                scaleCacheTxt.getAppViewPort(appViewPort);
                scaleCacheTxt.getScaledViewPort(currentScale, scaledViewPort);

                float transX = appViewPort.left - scaledViewPort.left;
                float transY = appViewPort.top - scaledViewPort.top;

                float scaleX = appViewPort.width() / scaledViewPort.width();
                float scaleY = appViewPort.height() / scaledViewPort.height();

                canvas.save();
                canvas.translate(transX, transY);
                canvas.scale(scaleX, scaleY, -transX, -transY);
                // Offsets by the view's scroll so content lands where it sits on screen.
                canvas.translate(-txtScrollView.getScrollX(), -txtScrollView.getScrollY());
                txtScrollView.paintContent(canvas);
                canvas.restore();
            }
        } else if (scaleBuffer != null) {
            canvas.drawBitmap(scaleBuffer, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();
                // Uses pointer indices 0 and 1, not pointer ids.
                if (pointerCount > 1) {
                    point1.x = event.getX(0);
                    point1.y = event.getY(0);

                    point2.x = event.getX(1);
                    point2.y = event.getY(1);
                    updateScale();
                }
                break;
            case MotionEvent.ACTION_UP:
                confirmScale();
                break;
        }
        // Every event is consumed.
        return true;
    }


    @Override
    public void notifyInvalidate() {
        // postInvalidate can be called from any thread, so cache callbacks can come from off the
        // UI thread.
        postInvalidate();
    }

    /**
     * 缩放改变的回调
     */
    public interface OnZoomChangedListener {

        /**
         * 缩放被改变的回调
         *
         * @param $newScale 新的放大系数(not percent)
         */
        void onChanged(float $newScale);

        /**
         * 缩放被确认的回调
         *
         * @param $newScale   新的放大系数(not percent)
         * @param scaleCenter 新的放大中心
         */
        void onConfirm(float $newScale, PointF scaleCenter);
    }
}
