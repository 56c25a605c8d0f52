/*
 * Holds the working state of one encode or decode pass: the range and size values, the Encoder
 * that owns the byte stream, and the lists of items, shapes, markers and labels collected along
 * the way. ShapeRenderer creates one per pass and calls release at the end, which empties and
 * drops every list, releases the engine if still set, and leaves all references null, so an
 * instance is not reused after release.
 */
package emo.commonkit.ink;

import com.android.a.a.ae;
import com.android.a.a.d.a;

import emo.commonkit.ink.codec.Encoder;

import java.util.ArrayList;
import java.util.List;

public class RenderContext {

    long start;

    long end;

    long step;

    long limit;

    long maxSize;

    Encoder engine;

    List<ItemKey> pathItems;

    List<UnitTable> shapes;

    List<a> markers;

    List<String> labels;

    ae bounds;

    boolean dirty;

    public RenderContext() {
        // Starts with zero range values, a maxSize of -1 and no engine; callers set engine
        // themselves afterwards.
        this(0, 0, 0, 0, -1, null);
    }

    public RenderContext(long start, long end, long step, long limit,
                         long maxShapeSize, Encoder engine) {
        this.start = start;
        this.end = end;
        this.step = step;
        this.limit = limit;
        this.maxSize = maxShapeSize;
        this.engine = engine;
        this.pathItems = new ArrayList<>();
        this.shapes = new ArrayList<>();
        this.markers = new ArrayList<>();
        this.labels = new ArrayList<String>();
        this.bounds = new ae();
    }

    public void release() {
        if (bounds != null) {
            bounds = null;
        }
        if (pathItems != null) {
            this.pathItems.clear();
            this.pathItems = null;
        }
        if (shapes != null) {
            this.shapes.clear();
            this.shapes = null;
        }
        if (markers != null) {
            this.markers.clear();
            this.markers = null;
        }
        if (engine != null) {
            // The engine is released here only if the caller has not already released it and set
            // the field to null.
            this.engine.release();
            this.engine = null;
        }
        if (labels != null) {
            labels.clear();
            this.labels = null;
        }
    }

}
