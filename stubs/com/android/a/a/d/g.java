package com.android.a.a.d;

/* Stands in for the AWT-style graphics port's ellipse (java.awt.geom.Ellipse2D), forms g.a (double) and g.b (float). */
public abstract class g extends q {

    protected g() {
    }

    @Override
    public boolean contains(double x, double y) {
        double w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return false;
        }
        double nx = (x - getX()) / w - 0.5, ny = (y - getY()) / h - 0.5;
        return nx * nx + ny * ny < 0.25;
    }

    @Override
    protected i outline() {
        // Builds the outline by tracing the oval as an android.graphics.Path and flattening it
        // with i.fromPath, so the shape comes out as float line chords within a quarter pixel,
        // whereas Ellipse2D's own path iterator yields four exact cubic Bézier arcs.
        android.graphics.Path path = new android.graphics.Path();
        path.addOval(new android.graphics.RectF((float) getX(), (float) getY(), (float) (getX() + getWidth()),
                (float) (getY() + getHeight())), android.graphics.Path.Direction.CW);
        return i.fromPath(path);
    }

    /** Ellipse2D.Double. */
    public static class a extends g implements java.io.Serializable {

        private static final long serialVersionUID = 5555464816372320683L;

        public double a, b, c, d;

        public a() {
        }

        public a(double x, double y, double w, double h) {
            setFrame(x, y, w, h);
        }

        public double getX() { return a; }

        public double getY() { return b; }

        public double getWidth() { return c; }

        public double getHeight() { return d; }

        public boolean isEmpty() { return c <= 0 || d <= 0; }

        public void setFrame(double x, double y, double w, double h) {
            a = x;
            b = y;
            c = w;
            d = h;
        }
    }

    /** Ellipse2D.Float. */
    public static class b extends g implements java.io.Serializable {

        private static final long serialVersionUID = -6633761252372475977L;

        public float a, b, c, d;

        public b() {
        }

        public b(float x, float y, float w, float h) {
            setFrame(x, y, w, h);
        }

        public b(double x, double y, double w, double h) {
            setFrame(x, y, w, h);
        }

        public double getX() { return a; }

        public double getY() { return b; }

        public double getWidth() { return c; }

        public double getHeight() { return d; }

        public boolean isEmpty() { return c <= 0 || d <= 0; }

        public void setFrame(double x, double y, double w, double h) {
            a = (float) x;
            b = (float) y;
            c = (float) w;
            d = (float) h;
        }
    }
}
