package com.cyvelia.events;

/**
 * Told by a ZoomModel while a zoom goes on (zoomChanged) and when it ends (commitZoom).
 */
public interface ZoomListener {

    void zoomChanged(float newZoom, float oldZoom);

    void commitZoom();
}
