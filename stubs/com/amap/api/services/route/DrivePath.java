// Stand-in for the AMap search SDK (no registry serves it): geocoding through the platform's
// Geocoder and a straight drive route from start to end.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
    private final List<DriveStep> steps;

    public DrivePath(List<DriveStep> steps) {
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
