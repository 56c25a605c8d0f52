package emo.drawing.model.connector;

import com.android.a.a.d.n;

/**
 * Geometry of a connector or polyline: the vertices it runs through, in order.
 */
public interface ConnectorModel {

    n[] getVertices();
}
