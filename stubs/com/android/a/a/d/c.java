package com.android.a.a.d;

import com.android.a.a.ae;
import com.android.a.a.ag;

/*
 * Stands in for the AWT-style graphics port's area (java.awt.geom.Area): a region built from shapes by
 * union, difference, intersection and exclusive-or, held as an android.graphics.Path and combined with
 * Path.op.
 */
public class c implements ag, Cloneable {

    private android.graphics.Path path;

    public c() {
        path = new android.graphics.Path();
    }

    public c(ag s) {
        // A null shape gives an empty area here; Area(Shape) throws NullPointerException for it.
        path = s == null ? new android.graphics.Path() : i.toPath(s);
        if (s != null && s.getPathIterator(null).getWindingRule() == m.WIND_EVEN_ODD) {
            path.setFillType(android.graphics.Path.FillType.EVEN_ODD);
        }
    }

    private void op(c other, android.graphics.Path.Op op) {
        android.graphics.Path result = new android.graphics.Path();
        result.op(path, other.path, op);
        path = result;
    }

    public void add(c a) {
        op(a, android.graphics.Path.Op.UNION);
    }

    public void subtract(c a) {
        op(a, android.graphics.Path.Op.DIFFERENCE);
    }

    public void intersect(c a) {
        op(a, android.graphics.Path.Op.INTERSECT);
    }

    public void exclusiveOr(c a) {
        op(a, android.graphics.Path.Op.XOR);
    }

    public void b(c a) {
        subtract(a);
    }

    public void c(c a) {
        intersect(a);
    }

    public void reset() {
        path = new android.graphics.Path();
    }

    public boolean isEmpty() {
        return path.isEmpty();
    }

    public boolean isRectangular() {
        return path.isRect(null);
    }

    public void transform(a t) {
        path.transform(t.toMatrix());
    }

    public c createTransformedArea(a t) {
        c out = (c) clone();
        out.transform(t);
        return out;
    }

    /** The area's outline as an android Path. */
    public android.graphics.Path toPath() {
        return new android.graphics.Path(path);
    }

    @Override
    public ae getBounds() {
        return getBounds2D().getBounds();
    }

    @Override
    public p getBounds2D() {
        android.graphics.RectF b = new android.graphics.RectF();
        path.computeBounds(b, true);
        return new p.b(b.left, b.top, b.width(), b.height());
    }

    @Override
    public boolean contains(double x, double y) {
        return i.contains(this, x, y);
    }

    @Override
    public boolean contains(n p) {
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return i.intersects(this, x, y, w, h);
    }

    @Override
    public boolean intersects(p r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return i.contains(this, x, y, w, h);
    }

    @Override
    public boolean contains(p r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public m getPathIterator(a at) {
        return i.fromPath(path).getPathIterator(at);
    }

    @Override
    public m getPathIterator(a at, double flatness) {
        // Ignores flatness, so curves come back as curves; Area.getPathIterator(at, flatness)
        // flattens them into line segments.
        return getPathIterator(at);
    }

    @Override
    public Object clone() {
        c out = new c();
        out.path = new android.graphics.Path(path);
        return out;
    }

    @Override
    public boolean equals(Object o) {
        // Compares regions here, equal when their XOR is empty; Area does this only in
        // equals(Area), keeping identity for equals(Object) and hashCode.
        if (!(o instanceof c)) {
            return false;
        }
        android.graphics.Path diff = new android.graphics.Path();
        diff.op(path, ((c) o).path, android.graphics.Path.Op.XOR);
        return diff.isEmpty();
    }

    @Override
    public int hashCode() {
        return getBounds().hashCode();
    }

    /** Same as add. */
    public void a(c a) {
        add(a);
    }

    /** Same as contains(r): whether the rectangle lies wholly inside the area. */
    public boolean a(p r) {
        return contains(r);
    }
}
