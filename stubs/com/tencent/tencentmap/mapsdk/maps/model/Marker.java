// Stand-in for the Tencent map SDK (no registry serves it): a plain map that keeps its markers,
// lines and camera in memory and maps the screen linearly around the camera target.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private Object tag;
    private boolean infoWindowShown;
    private boolean fixing;
    private int fixX, fixY;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng p) {
        options.position = p;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public String getContentDescription() {
        return options.contentDescription;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public boolean isDraggable() {
        return options.draggable;
    }

    public void setTag(Object t) {
        tag = t;
    }

    public Object getTag() {
        return tag;
    }

    public void showInfoWindow() {
        infoWindowShown = options.infoWindowEnable;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Keeps the marker at screen point (x, y) instead of at its position. */
    public void setFixingPoint(int x, int y) {
        fixX = x;
        fixY = y;
    }

    public void setFixingPointEnable(boolean enable) {
        fixing = enable;
    }

    public boolean isFixingPointEnable() {
        return fixing;
    }

    public int getFixingPointX() {
        return fixX;
    }

    public int getFixingPointY() {
        return fixY;
    }

    private boolean hideBubbleOnMapTap;

    /** Hides the info window when the map is tapped elsewhere. */
    public void setOnTapMapViewBubbleHidden(boolean hide) {
        hideBubbleOnMapTap = hide;
    }

    public boolean isOnTapMapViewBubbleHidden() {
        return hideBubbleOnMapTap;
    }

    public void remove() {
        owner.remove(this);
    }
}
