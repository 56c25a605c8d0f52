// Stand-in for the Tencent map SDK (no registry serves it): a plain map that keeps its markers,
// lines and camera in memory and maps the screen linearly around the camera target.
package com.tencent.tencentmap.mapsdk.maps;

public final class UiSettings {
    private boolean zoomControls = true;

    public void setZoomControlsEnabled(boolean e) {
        zoomControls = e;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }
}
