// Stand-in for the AMap SDK (no registry serves it): a plain map that keeps its markers, lines
// and camera in memory and maps the screen linearly around the camera target.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** Keeps the coordinate as it is given: this stand-in draws every source system the same way. */
public final class CoordinateConverter {
    public enum CoordType { BAIDU, MAPBAR, MAPABC, SOSOMAP, ALIYUN, GOOGLE, GPS }

    private CoordType from = CoordType.GPS;
    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng l) {
        coord = l;
        return this;
    }

    public LatLng convert() {
        return coord == null ? null : new LatLng(coord.latitude, coord.longitude);
    }
}
