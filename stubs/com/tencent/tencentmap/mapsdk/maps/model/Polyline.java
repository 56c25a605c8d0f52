// Stand-in for the Tencent map SDK (no registry serves it): a plain map that keeps its markers,
// lines and camera in memory and maps the screen linearly around the camera target.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setWidth(float w) {
        options.width = w;
    }

    public float getWidth() {
        return options.width;
    }

    public void setColor(int c) {
        options.color = c;
    }

    public int getColor() {
        return options.color;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }
}
