// Stand-in for the AMap search SDK (no registry serves it): geocoding through the platform's
// Geocoder and a straight drive route from start to end.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
