/*
 * Derives min, max, centre, bounds and frame setters from four abstract getters and setFrame.
 * Point and area tests, and path iteration, go to the outline path that each subclass builds.
 */
package com.android.a.a.d;

import com.android.a.a.ae;
import com.android.a.a.ag;

/*
 * Stands in for the AWT-style graphics port's framed shape (java.awt.geom.RectangularShape), the base
 * of rectangles, ellipses, arcs and round rectangles. Short-scheme members: a() x, b() y, d() width,
 * c() height, o() centre x, p() centre y, a(x, y, w, h) setFrame.
 */
public abstract class q implements ag, Cloneable {

    protected q() {
    }

    public abstract double getX();

    public abstract double getY();

    public abstract double getWidth();

    public abstract double getHeight();

    public abstract boolean isEmpty();

    public abstract void setFrame(double x, double y, double w, double h);

    public double a() {
        return getX();
    }

    public double b() {
        return getY();
    }

    public double d() {
        return getWidth();
    }

    public double c() {
        return getHeight();
    }

    public void a(double x, double y, double w, double h) {
        setFrame(x, y, w, h);
    }

    public void b(double x, double y, double w, double h) {
        setFrame(x, y, w, h);
    }

    public double getMinX() {
        return getX();
    }

    public double getMinY() {
        return getY();
    }

    public double getMaxX() {
        return getX() + getWidth();
    }

    public double getMaxY() {
        return getY() + getHeight();
    }

    public double k() {
        return getMinX();
    }

    public double l() {
        return getMinY();
    }

    public double m() {
        return getMaxX();
    }

    public double n() {
        return getMaxY();
    }

    public double getCenterX() {
        return getX() + getWidth() / 2.0;
    }

    public double getCenterY() {
        return getY() + getHeight() / 2.0;
    }

    public double o() {
        return getCenterX();
    }

    public double p() {
        return getCenterY();
    }

    public p getFrame() {
        return new p.a(getX(), getY(), getWidth(), getHeight());
    }

    public void setFrame(n loc, com.android.a.a.j size) {
        setFrame(loc.getX(), loc.getY(), size.a, size.b);
    }

    public void setFrame(p r) {
        setFrame(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }


    /** Same as setFrame(r). */
    public void b(p r) {
        setFrame(r);
    }

    public void setFrameFromDiagonal(double x1, double y1, double x2, double y2) {
        setFrame(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void setFrameFromCenter(double cx, double cy, double cornerX, double cornerY) {
        double w = Math.abs(cornerX - cx), h = Math.abs(cornerY - cy);
        setFrame(cx - w, cy - h, w * 2, h * 2);
    }

    @Override
    public ae getBounds() {
        double w = getWidth(), h = getHeight();
        if (w < 0 || h < 0) {
            return new ae();
        }
        double x = getX(), y = getY();
        double x1 = Math.floor(x), y1 = Math.floor(y);
        double x2 = Math.ceil(x + w), y2 = Math.ceil(y + h);
        return new ae((int) x1, (int) y1, (int) (x2 - x1), (int) (y2 - y1));
    }

    @Override
    public p getBounds2D() {
        return new p.a(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public boolean contains(n pt) {
        return contains(pt.getX(), pt.getY());
    }

    @Override
    public boolean intersects(p r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(p r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y) {
        return i.contains(this, x, y);
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return i.intersects(this, x, y, w, h);
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return i.contains(this, x, y, w, h);
    }

    /** The outline as a path; each kind of frame gives its own. */
    protected abstract i outline();

    @Override
    public m getPathIterator(a at) {
        return outline().getPathIterator(at);
    }

    @Override
    public m getPathIterator(a at, double flatness) {
        // The flatness is ignored here, so curved outlines keep their curve segments, whereas the
        // library wraps this iterator in a flattening iterator that gives only straight lines.
        return getPathIterator(at);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
