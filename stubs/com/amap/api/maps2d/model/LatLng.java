// Stand-in for the AMap SDK (no registry serves it): a plain map that keeps its markers, lines
// and camera in memory and maps the screen linearly around the camera target.
package com.amap.api.maps2d.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
