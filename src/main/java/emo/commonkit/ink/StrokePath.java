/*
 * Keeps one stroke outline in two forms at once: an Android Path for drawing and bounds, and an
 * inkPath that InkCanvas measures for kind 5 strokes. Every edit method applies the same step to
 * both. After release both are null and the edit methods skip them, while InkCanvas replaces a
 * released instance with a new one.
 */
package emo.commonkit.ink;

import android.graphics.Path;

public class StrokePath {
    public Path path;
    public com.android.a.a.d.i inkPath;

    public StrokePath() {
        path = new Path();
        // WINDING fill keeps the overlapping parts of a self-crossing outline filled.
        path.setFillType(Path.FillType.WINDING);
        inkPath = new com.android.a.a.d.i();
        inkPath.a(1);
    }

    void reset() {
        path.reset();
        inkPath.d();
    }

    void copyFrom(StrokePath src) {
        reset();
        path.set(src.path);
        inkPath.a(src.inkPath, false);
    }

    protected void release() {
        this.path = null;
        this.inkPath = null;
    }

    void moveTo(float x, float y) {
        if (path != null) {
            path.moveTo(x, y);
        }
        if (inkPath != null) {
            inkPath.a(x, y);
        }
    }

    void lineTo(float x, float y) {
        if (path != null) {
            path.lineTo(x, y);
        }
        if (inkPath != null) {
            inkPath.b(x, y);
        }
    }

    void quadTo(float p1x, float p1y, float p2x, float p2y) {
        if (path != null) {
            path.quadTo(p1x, p1y, p2x, p2y);
        }
        if (inkPath != null) {
            inkPath.a(p1x, p1y, p2x, p2y);
        }
    }

    /** Appends the outline of src to this one, in both forms. */
    void addPath(StrokePath src) {
        if (path != null) {
            path.addPath(src.path);
        }
        if (inkPath != null) {
            inkPath.a(src.inkPath, false);
        }
    }
}
