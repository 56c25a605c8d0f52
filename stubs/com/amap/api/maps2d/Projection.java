// Stand-in for the AMap SDK (no registry serves it): a plain map that keeps its markers, lines
// and camera in memory and maps the screen linearly around the camera target.
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.LatLng;

/** Screen points and coordinates, linear around the camera target: 256 * 2^zoom pixels span 360 degrees. */
public final class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    private double scale() {
        return 256 * Math.pow(2, map.getCameraPosition().zoom) / 360.0;
    }

    public LatLng fromScreenLocation(Point p) {
        LatLng c = map.getCameraPosition().target;
        double s = scale();
        return new LatLng(c.latitude - (p.y - map.height() / 2.0) / s, c.longitude + (p.x - map.width() / 2.0) / s);
    }

    public Point toScreenLocation(LatLng l) {
        LatLng c = map.getCameraPosition().target;
        double s = scale();
        return new Point((int) Math.round(map.width() / 2.0 + (l.longitude - c.longitude) * s),
                (int) Math.round(map.height() / 2.0 - (l.latitude - c.latitude) * s));
    }
}
