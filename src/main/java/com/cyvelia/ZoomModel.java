package com.cyvelia;

import com.cyvelia.events.ZoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The zoom of a document view, kept between a minimum and a maximum; a pinch moves it through
 * Zoom_Start and Zoom_In, and commit ends it (Zoom_End) and tells the listeners.
 */
public class ZoomModel {

    public enum ZoomStatus {
        Zoom_Start, Zoom_In, Zoom_End
    }

    private float zoom = 1.0f;
    private float zoomValue_Min = 1.0f;
    private float zoomValue_Max = 2.0f;
    private ZoomStatus zoomStatus = ZoomStatus.Zoom_End;
    private final List<ZoomListener> listeners = new ArrayList<ZoomListener>();

    public void addEventListener(ZoomListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Sets the zoom, held between the minimum and the maximum, and tells the listeners when it
     * changed.
     */
    public void setZoom(float newZoom) {
        newZoom = Math.max(zoomValue_Min, Math.min(zoomValue_Max, newZoom));
        if (newZoom == zoom) {
            return;
        }
        float oldZoom = zoom;
        zoom = newZoom;
        zoomStatus = ZoomStatus.Zoom_In;
        for (ZoomListener l : new ArrayList<ZoomListener>(listeners)) {
            l.zoomChanged(newZoom, oldZoom);
        }
    }

    public void zoomStart() {
        zoomStatus = ZoomStatus.Zoom_Start;
        for (ZoomListener l : new ArrayList<ZoomListener>(listeners)) {
            l.zoomStart();
        }
    }

    public void commit() {
        zoomStatus = ZoomStatus.Zoom_End;
        for (ZoomListener l : new ArrayList<ZoomListener>(listeners)) {
            l.commitZoom();
        }
    }

    public ZoomStatus getZoomStatus() {
        return zoomStatus;
    }

    public void setZoomStatus(ZoomStatus zoomStatus) {
        this.zoomStatus = zoomStatus;
    }

    public float getZoomValue_Max() {
        return zoomValue_Max;
    }

    public void setZoomValue_Max(float max) {
        zoomValue_Max = max;
        if (zoom > max) {
            zoom = max;
        }
    }

    public float getZoomValue_Min() {
        return zoomValue_Min;
    }

    public void setZoomValue_Min(float min) {
        zoomValue_Min = min;
        if (zoom < min) {
            zoom = min;
        }
    }
}
