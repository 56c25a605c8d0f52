/*
 * Turns two-finger pinch gestures into zoom changes on a shared ZoomModel. When a second pointer
 * goes down, onTouchEvent records the finger spacing, starting the model if its status was
 * Zoom_End. Each later move scales the model's zoom by the ratio of the new spacing to the
 * previous one. Lifting a pointer clears the spacing, and a one-finger up while the model is in
 * Zoom_In commits it. resetLastPointAfterZoom is raised when a pinch ends, and callers read and
 * clear it through the accessors.
 */
package com.cyvelia;

import android.view.MotionEvent;

/**
 * 文档 缩放操作类
 */
public class MultiTouchZoom {
    private final ZoomModel zoomModel;
    private float lastZoomDistance;
    private float beginZoomDistance;

    private boolean resetLastPointAfterZoom;

    public MultiTouchZoom(ZoomModel zoomModel) {
        this.zoomModel = zoomModel;
    }

    /**
     * 计算两指距离
     * @param event 手势事件
     * @return 距离
     */
    private float getZoomDistance(MotionEvent event) {
        // Reads pointer indexes 0 and 1. It is reached only after the one-pointer case has already
        // returned.
        return (float) Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2) + Math.pow(event.getY(0) - event.getY(1), 2));
    }

    public boolean isResetLastPointAfterZoom() {
        return resetLastPointAfterZoom;
    }

    /**
     * 手势事件感应
     * @param ev 手势事件对象
     * @return 是否处理了该事件
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // One-finger events are never consumed here. The only side effect is committing a pending
        // Zoom_In on finger up.
        if (ev.getPointerCount() == 1) {
            if (ev.getAction() == MotionEvent.ACTION_UP && zoomModel.getZoomStatus() == ZoomModel.ZoomStatus.Zoom_In) {
                lastZoomDistance = 0;
                zoomModel.commit();
                resetLastPointAfterZoom = true;
            }
            return false;
        }
        // Masking removes the pointer-index bits, so a second or later finger going down matches.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            if (zoomModel.getZoomStatus() == ZoomModel.ZoomStatus.Zoom_End) {
                zoomModel.setZoomStatus(ZoomModel.ZoomStatus.Zoom_Start);
                zoomModel.zoomStart();
            }
            // beginZoomDistance stays fixed for the whole pinch, while lastZoomDistance is updated
            // on each accepted move.
            beginZoomDistance = lastZoomDistance = getZoomDistance(ev);
            return true;
        } else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            // A zero spacing disables the move branch until the next pointer down, which also
            // keeps the division below from using zero.
            lastZoomDistance = 0;
            resetLastPointAfterZoom = true;
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && lastZoomDistance != 0) {
            float zoomDistance = getZoomDistance(ev);
            // Moves that change the spacing by half a pixel or less are ignored entirely.
            if (Math.abs(lastZoomDistance - zoomDistance) > 0.5) {
                // The zoom is left alone until the spacing is more than 50 px away from where the
                // pinch began, but lastZoomDistance still tracks every move.
                if (Math.abs(zoomDistance - beginZoomDistance) > 50) {
                    // For example, zoom 2.0 with the spacing going from 200 to 220 gives 2.0 * 220
                    // / 200 = 2.2.
                    float zoom = zoomModel.getZoom() * zoomDistance / lastZoomDistance;
                    // Truncates toward zero to three decimals, so 1.23456 becomes 1.234.
                    zoom = (int) (zoom * 1000) / 1000.0f;
                    zoomModel.setZoom(zoom);
                }
                lastZoomDistance = zoomDistance;
            }
            return true;
        }
        return false;
    }

    public void setResetLastPointAfterZoom(boolean resetLastPointAfterZoom) {
        this.resetLastPointAfterZoom = resetLastPointAfterZoom;
    }
}
