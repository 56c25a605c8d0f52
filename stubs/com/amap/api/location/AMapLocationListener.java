// Stand-in for the AMap SDK (no registry serves it): location from the platform's LocationManager.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
