// Stand-in for the Tencent map SDK (no registry serves it): a plain map that keeps its markers,
// lines and camera in memory and maps the screen linearly around the camera target.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;
    final Float zoom;

    CameraUpdate(CameraPosition position, Float zoom) {
        this.position = position;
        this.zoom = zoom;
    }
}
