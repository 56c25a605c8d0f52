package com.cyvelia.events;

/**
 * Told by a ZoomModel when a zoom begins (zoomStart), while it goes on (zoomChanged) and when it
 * ends (commitZoom).
 */
public interface ZoomListener {

    void zoomChanged(float newZoom, float oldZoom);

    void commitZoom();

    /**
     * A zoom begins. Views that show a snapshot of the page, scaled, until the zoom is committed
     * take it here; the others have nothing to do.
     */
    default void zoomStart() {
    }
}
