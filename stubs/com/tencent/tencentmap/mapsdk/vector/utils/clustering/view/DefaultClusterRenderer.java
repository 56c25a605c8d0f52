// Stand-in for the Tencent map SDK (no registry serves it): a plain map that keeps its markers,
// lines and camera in memory and maps the screen linearly around the camera target.
package com.tencent.tencentmap.mapsdk.vector.utils.clustering.view;

import android.content.Context;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.Cluster;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterItem;
import com.tencent.tencentmap.mapsdk.vector.utils.clustering.ClusterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Draws a cluster of at least minClusterSize items as one marker, smaller ones item by item. */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final TencentMap map;
    private int minClusterSize = 4;
    private final Map<Marker, Cluster<T>> clusterOfMarker = new HashMap<>();
    private final Map<Object, Marker> markerOf = new HashMap<>();

    public DefaultClusterRenderer(Context context, TencentMap map, ClusterManager<T> manager) {
        this.map = map;
    }

    public void setMinClusterSize(int size) {
        minClusterSize = size;
    }

    public int getMinClusterSize() {
        return minClusterSize;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions options) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions options) {
    }

    public void render(List<? extends Cluster<T>> clusters) {
        for (Marker m : clusterOfMarker.keySet()) {
            m.remove();
        }
        clusterOfMarker.clear();
        markerOf.clear();
        for (Cluster<T> c : clusters) {
            if (c.getSize() >= minClusterSize) {
                MarkerOptions o = new MarkerOptions().position(c.getPosition());
                onBeforeClusterRendered(c, o);
                Marker m = map.addMarker(o);
                clusterOfMarker.put(m, c);
                markerOf.put(c, m);
            } else {
                for (T item : c.getItems()) {
                    MarkerOptions o = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, o);
                    Marker m = map.addMarker(o);
                    com.tencent.tencentmap.mapsdk.vector.utils.clustering.StaticCluster<T> one =
                            new com.tencent.tencentmap.mapsdk.vector.utils.clustering.StaticCluster<>(item.getPosition());
                    one.add(item);
                    clusterOfMarker.put(m, one);
                    markerOf.put(item, m);
                }
            }
        }
    }

    public Cluster<T> clusterOf(Marker marker) {
        return clusterOfMarker.get(marker);
    }

    /** The marker of the item, null before it is drawn. */
    public Marker getMarker(T item) {
        return markerOf.get(item);
    }

    public Marker getMarker(Cluster<T> cluster) {
        return markerOf.get(cluster);
    }
}
