// Stand-in for the AMap search SDK (no registry serves it): geocoding through the platform's
// Geocoder and a straight drive route from start to end.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/** Result code 1000 on success, 1800 when the platform geocoder fails. */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) {
        listener = l;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> out = new ArrayList<>();
        int code = 1000;
        try {
            String name = (query.getCity() == null ? "" : query.getCity() + " ") + query.getLocationName();
            List<Address> found = new Geocoder(context).getFromLocationName(name, 5);
            if (found != null) {
                for (Address a : found) {
                    out.add(new GeocodeAddress(a.getAddressLine(0), new LatLonPoint(a.getLatitude(), a.getLongitude())));
                }
            }
        } catch (Exception e) {
            code = 1800;
        }
        if (listener != null) {
            listener.onGeocodeSearched(new GeocodeResult(query, out), code);
        }
    }
}
