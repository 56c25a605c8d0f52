/*
 * SurfaceView layered above the window that paints an InkCanvas's content and layers onto its
 * translucent surface. Drawing needs both the surface (tracked by the holder callbacks) and the
 * canvas bitmap to be ready. The drawn flag links the calls: updateBounds and onSizeChanged set
 * it, and drawFrame and drawLayer clear it, so dispatchDraw and surfaceChanged repaint only after
 * the size or transform was updated. surfaceRect holds the view size, and clipBounds is that
 * rectangle mapped through the canvas offset and scale.
 */
package emo.commonkit.ink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import emo.main.MainApp;

import java.util.ArrayList;

public class ShapeSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    private InkCanvas renderer;

    private SurfaceHolder holder;

    private RectF clipBounds;

    protected boolean drawn;

    private Rect surfaceRect;

    private boolean surfaceReady;

    /**
     * Holds the constructor's noControl value; onTouchEvent uses it to limit touches to pens when
     * split control is on.
     */
    private boolean splitControl;

    /**
     * Tallest height seen during height-only size changes, used to decide when the controller must
     * refresh.
     */
    private float maxSide;

    protected ShapeSurfaceView(Context context, InkCanvas inkViewerUtil,
                               boolean noControl) {
        super(context);
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
        setZOrderOnTop(true);
        setFocusable(true);
        this.renderer = inkViewerUtil;
        this.splitControl = noControl;
        // Makes sure currentList exists so drawIfPending can read its size.
        if (null == this.renderer.currentList) {
            this.renderer.currentList = new ArrayList<>();
        }
    }

    protected void drawFrame() {
        if (!surfaceReady || !renderer.bitmapReady)
            return;

        // Cleared before locking, so drawn stays false even if no canvas is returned.
        this.drawn = false;
        Canvas canvas = holder.lockCanvas(surfaceRect);
        if (null == canvas)
            return;
        canvas.drawPaint(StrokeRenderer.getClearPaint());

        renderer.drawView(canvas, clipBounds);

        renderer.drawLayers(canvas);

        holder.unlockCanvasAndPost(canvas);
    }

    public void updateBounds(float x, float y, float scaleX, float scaleY) {
        if (renderer.offsetX != x || renderer.offsetY != y
                || renderer.scaleX != scaleX || renderer.scaleY != scaleY
                || drawn) {
            // Runs when the transform changed or a draw is pending, then maps the surface
            // rectangle through the new offset and scale into clipBounds.
            renderer.setViewBounds(x, y, scaleX, scaleY);
            if (null == clipBounds) {
                clipBounds = new RectF();
            } else
                clipBounds.setEmpty();
            StrokeRenderer.mapRect(clipBounds, surfaceRect, x, y, scaleX, scaleY);
        }
        renderer.refreshIfNeeded();
        drawn = true;
    }


    protected void drawLayer(Canvas canvas, boolean isEmpty) {
        drawn = false;
        // Clears the whole surface, then draws the view onto the canvas passed in rather than onto
        // the surface; with isEmpty only the clearing happens.
        Canvas backup = holder.lockCanvas();
        if (backup != null) {
            backup.drawPaint(StrokeRenderer.getClearPaint());
            holder.unlockCanvasAndPost(backup);
        }
        if (isEmpty) {
            return;
        }
        renderer.drawView(canvas, clipBounds);
    }

    protected void redraw() {
        // Skips drawing when the canvas bounds have no width or height, and locks only the canvas
        // clipRect as the dirty region.
        if (Math.abs(renderer.bounds.width()) > 0f
                && Math.abs(renderer.bounds.height()) > 0f) {
            Canvas canvas = holder.lockCanvas(renderer.clipRect);
            if (null == canvas)
                return;

            canvas.drawPaint(StrokeRenderer.getClearPaint());

            renderer.drawView(canvas, renderer.bounds);

            renderer.drawLayers(canvas);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    protected void drawIfPending() {
        if (renderer.currentList != null) {
            if (renderer.currentList.size() > 0) {
                drawFrame();
            }
        }
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        if (holder != null) holder = null;
        if (clipBounds != null) clipBounds = null;
        if (surfaceRect != null) surfaceRect = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawn) {
            drawFrame();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (renderer.controller.appType == 1) {
            // height-only change, e.g. a soft keyboard showing or hiding
            if (w != 0 && oldw != 0 && w == oldw && h != oldh) {
                // With width 1080 unchanged and height going from 1800 to 1000, the larger value
                // is 1800; the refresh runs only when that exceeds the stored maximum, so moving
                // back to 1800 does not refresh again.
                float maxHeight = Math.max(h, oldh);
                if (this.maxSide == 0 || this.maxSide < maxHeight) {
                    this.maxSide = maxHeight;
                    renderer.controller.refreshView();
                }
            } else if (oldw == 0 && oldh == 0) {
                // The first layout, from a size of zero, records the starting height.
                this.maxSide = h;
            } else {
                this.maxSide = 0;
            }
        }

        if (surfaceRect == null) {
            surfaceRect = new Rect();
        } else {
            surfaceRect.setEmpty();
        }
        // The surface rectangle always covers the whole view from its origin, and clipBounds is
        // rebuilt from it with the current transform.
        surfaceRect.set(0, 0, w, h);
        if (null == clipBounds) {
            clipBounds = new RectF();
        } else
            clipBounds.setEmpty();
        StrokeRenderer.mapRect(clipBounds, surfaceRect, renderer.offsetX,
                renderer.offsetY, renderer.scaleX, renderer.scaleY);

        drawn = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When split control is 1 and this view was made with noControl true, only a stylus or
        // eraser in pointer 0 is handled; finger touches return false and pass through.
        if ((MainApp.getInstance().is_split_control == 1 && splitControl)
                && (event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS && event.getToolType(0) != MotionEvent.TOOL_TYPE_ERASER)) {
            return false;
        }

        renderer.handleTouch(event);
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Repaints after a surface change only when a draw is pending.
        if (drawn) {
            drawFrame();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

}
