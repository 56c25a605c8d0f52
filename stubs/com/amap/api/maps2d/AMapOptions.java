// Stand-in for the AMap SDK (no registry serves it): a plain map that keeps its markers, lines
// and camera in memory and maps the screen linearly around the camera target.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public final class AMapOptions {
    private CameraPosition camera;

    public AMapOptions camera(CameraPosition c) {
        camera = c;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
