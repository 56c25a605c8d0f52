// Stand-in for the Tencent map SDK (no registry serves it): a plain map that keeps its markers,
// lines and camera in memory and maps the screen linearly around the camera target.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
