// Stand-in for the Tencent location SDK (no registry serves it): fixes from the platform's
// LocationManager.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    private long interval = 5000;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long i) {
        interval = i;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
