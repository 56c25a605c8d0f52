/*
 * Holds one ink stroke: its timed points, color, flag bits, pen size and scale, and turns them
 * into drawable geometry and a bounding box. Points arrive through addPoint or setPoints, which
 * also record whether any point has a nonzero time. setPoints and setPenSize set dirty to false,
 * so the next computeBounds rebuilds the bounds from the scaled points. getPath and getRegion
 * build the StrokeRenderer geometry on first use and reuse it, and draw depends on that geometry
 * existing. Hit testing finds nothing until clearHitAreas has created the list that addHitArea
 * fills.
 */
package emo.commonkit.ink;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.android.a.a.ae;
import com.android.a.a.d.a;

import java.util.ArrayList;
import java.util.List;

public class PathShape {

    private List<TimedPoint> points;

    private ae bounds;

    /**
     * computeBounds does its work only while this is false, and sets it to true when done;
     * setPoints and setPenSize set it back to false.
     */
    private boolean dirty = true;

    /**
     * Becomes true once any point with a nonzero time is added; no method in this class sets it
     * back to false.
     */
    private boolean timed;

    private int flags;

    private int color;

    private UnitTable extra = null;

    private com.android.a.a.j penSize;

    private String name;

    private StrokePath geometry;

    /**
     * False means geometry has not been built yet; getPath and getRegion build it once and set
     * this to true.
     */
    private boolean pathDirty;

    private a scale = new a();

    /**
     * Stays null until clearHitAreas runs, and while it is null addHitArea drops its input and
     * hitTest returns false.
     */
    private ArrayList<com.android.a.a.d.i> hitAreas;

    public PathShape() {
        this.points = new ArrayList<>();
    }

    /**
     * Leaves points null, so setPoints must run before points are added or read again.
     */
    protected void reset() {
        if (points != null) {
            points.clear();
            points = null;
        }
        geometry = null;
        if (hitAreas != null) {
            hitAreas.clear();
            hitAreas = null;
        }
    }

    public void setColor(int i) {
        this.color = i;
    }

    public void setFlag(int i, boolean z) {
        this.flags = z ? this.flags | i : this.flags ^ i;
    }

    public void draw(Canvas canvas, Paint brush) {
        if (brush == null || getPath() == null)
            return;
        // stored color swaps the red and blue channels relative to Android's ARGB
        int rgba = this.color;
        // Keeps the top byte and swaps the low and high colour bytes, e.g. 0xFF112233 becomes
        // 0xFF332211; only the last term is shifted, because >> binds tighter than |.
        int argb = (~0xffffff & rgba) | ((rgba & 0xff) << 16) |
                ((rgba & 0xff00)) | ((rgba & 0xff0000)) >> 16;
        brush.setColor(argb);
        // The stroke width is changed only when flag bit 2 is set, so otherwise the brush keeps
        // whatever width the caller gave it.
        if (isStrokeScaled()) {
            float pixelWidth = StrokeRenderer.toPixelWidth(getPenSize().a);
            brush.setStrokeWidth(pixelWidth);
        }
        // geometry is non-null here because the getPath call in the guard above builds it.
        canvas.drawPath(geometry.path, brush);
    }

    public void setScale(a scale) {
        this.scale = scale;
    }

    protected void addHitArea(com.android.a.a.d.i path) {
        if (hitAreas == null) {
            return;
        }
        if (path != null) {
            hitAreas.add(path);
        }
    }

    public void setPenSize(com.android.a.a.j dimension) {
        // A pen size whose two components are both zero or below gets a(1, 1) called on it before
        // it is stored; a null argument is stored as is and later replaced by getPenSize.
        if (dimension != null && dimension.a <= 0 && dimension.b <= 0) {
            dimension.a(1, 1);
        }
        this.penSize = dimension;
        this.dirty = false;
    }

    protected void setExtra(UnitTable unitTable) {
        this.extra = unitTable;
    }

    public void addPoint(TimedPoint timedPoint) {
        this.points.add(timedPoint);
        // Only the first nonzero time matters, because once timed is true later points skip the
        // check.
        if (timed || timedPoint.getTime() == 0)
            return;
        timed = true;
    }

    protected void setName(String str) {
        this.name = str;
    }

    public void setPoints(List<TimedPoint> list) {
        this.points = list;
        // The scan stops at the first point with a nonzero time; if timed is already true the new
        // list is not scanned.
        if (!timed) {
            int i = 0;
            while (true) {
                if (i >= this.points.size()) {
                    break;
                }
                if (this.points.get(i).getTime() != 0) {
                    this.timed = true;
                    break;
                }
                i++;
            }
        }
        this.dirty = false;
    }

    protected boolean hitTest(float f, float f2, float f3, float f4, float f5, float f6) {
        if (hitAreas == null) {
            return false;
        }
        int size = this.hitAreas.size();
        for (int i = 0; i < size; i++) {
            // Returns true at the first non-null area whose intersects call succeeds; the first
            // two arguments are f and f2 shifted back by f5 and f6, the last two are the spans f3
            // - f and f4 - f2.
            if (this.hitAreas.get(i) != null
                    && this.hitAreas.get(i).intersects(f - f5, f2 - f6, f3 - f, f4 - f2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs at least two points; puts their midpoint at index 1 with time 0x03ff, e.g. (0, 0) and
     * (10, 4) gain (5, 2), which also makes isCurved true.
     */
    protected void insertMidpoint() {
        TimedPoint first = points.get(0);
        TimedPoint second = points.get(1);
        com.android.a.a.d.n.b pos = new com.android.a.a.d.n.b(
                (first.getX() + second.getX()) / 2f,
                (first.getY() + second.getY()) / 2f);
        points.add(1, new TimedPoint(pos, 0x03ffL));
    }

    protected void setFlags(int value) {
        this.flags = value;
    }

    public List<TimedPoint> getPoints() {
        return this.points;
    }


    protected boolean isTimed() {
        return timed;
    }

    public void computeBounds() {
        // Returns early when the bounds are already current or there are no points; a single point
        // still gives bounds from that one position.
        if (dirty || points == null) return;

        int arraySize = points == null ? 0 : points.size();
        if (arraySize == 0) return;

        com.android.a.a.d.i mainPath = new com.android.a.a.d.i();
        com.android.a.a.d.i segment = null;
        // A null scale counts as 1, so points are used unscaled.
        float scaleValue = scale == null ? 1.0f : (float) scale.b();

        com.android.a.a.d.n.b p0 = points.get(0).getPoint();
        float pt0x = p0.a * scaleValue;
        float pt0y = p0.b * scaleValue;
        mainPath.a(pt0x, pt0y);

        for (int i = 1; i < arraySize; i++) {
            if (segment == null) {
                segment = new com.android.a.a.d.i();
            } else {
                segment.d();
            }
            segment.a(pt0x, pt0y);
            com.android.a.a.d.n.b current = points.get(i).getPoint();
            pt0x = current.a * scaleValue;
            pt0y = current.b * scaleValue;
            segment.b(pt0x, pt0y);
            mainPath.b(pt0x, pt0y);
        }

        // With a pen value of 4, the left and top move out by 2 and the last two values grow by
        // the full 4, before StrokeRenderer clamps the result.
        float halfPen = penSize.a / 2.0F;
        bounds = mainPath.getBounds();
        bounds.a(bounds.a() - halfPen, bounds.b() - halfPen,
                bounds.d() + penSize.a, bounds.c() + penSize.a);
        StrokeRenderer.clampBounds(bounds);
        dirty = true;
    }

    protected ae getBounds() {
        return bounds;
    }

    protected int getColor() {
        return this.color;
    }

    protected int getFlags() {
        return this.flags;
    }

    protected boolean isStrokeScaled() {
        // Tests bit 2 (value 4), e.g. flags 5 gives (5 >> 2) & 1 = 1, so the stroke is scaled.
        return ((this.flags >> 2) & 1) == 1;
    }

    protected UnitTable getExtra() {
        return this.extra;
    }

    public com.android.a.a.j getPenSize() {
        // Creates a 1 by 1 pen size on first use when none was set, so callers such as draw never
        // get null.
        if (null == penSize) penSize = new com.android.a.a.j(1, 1);
        return penSize;
    }

    protected a getScale() {
        return this.scale;
    }

    protected String getName() {
        return this.name;
    }

    public Path getPath() {
        if (!pathDirty) {
            geometry = StrokeRenderer.createPath(this);
            pathDirty = true;
        }
        return this.geometry.path;
    }

    public com.android.a.a.d.i getRegion() {
        if (!pathDirty) {
            geometry = StrokeRenderer.createPath(this);
            pathDirty = true;
        }
        return this.geometry.inkPath;
    }


    protected void clearHitAreas() {
        if (hitAreas == null) {
            hitAreas = new ArrayList<>();
        } else {
            hitAreas.clear();
        }
    }

    public boolean isCurved() {
        // Three or more points count as curved; a stroke of two points is treated as a straight
        // segment.
        return points != null && points.size() > 2;
    }
}
