package com.android.a.a.d;

/* Stands in for the AWT-style graphics port's round rectangle (java.awt.geom.RoundRectangle2D), double form r.a. */
public abstract class r extends q {

    protected r() {
    }

    public abstract double getArcWidth();

    public abstract double getArcHeight();

    public abstract void setRoundRect(double x, double y, double w, double h, double arcW, double arcH);

    @Override
    public void setFrame(double x, double y, double w, double h) {
        setRoundRect(x, y, w, h, getArcWidth(), getArcHeight());
    }

    @Override
    protected i outline() {
        android.graphics.Path path = new android.graphics.Path();
        path.addRoundRect(new android.graphics.RectF((float) getX(), (float) getY(), (float) (getX() + getWidth()),
                (float) (getY() + getHeight())), (float) getArcWidth() / 2f, (float) getArcHeight() / 2f,
                android.graphics.Path.Direction.CW);
        return i.fromPath(path);
    }

    /** RoundRectangle2D.Double. */
    public static class a extends r implements java.io.Serializable {

        private static final long serialVersionUID = -3423150618393866922L;

        public double a, b, c, d, e, f;

        public a() {
        }

        public a(double x, double y, double w, double h, double arcW, double arcH) {
            setRoundRect(x, y, w, h, arcW, arcH);
        }

        public double getX() { return a; }

        public double getY() { return b; }

        public double getWidth() { return c; }

        public double getHeight() { return d; }

        public double getArcWidth() { return e; }

        public double getArcHeight() { return f; }

        public boolean isEmpty() { return c <= 0 || d <= 0; }

        public void setRoundRect(double x, double y, double w, double h, double arcW, double arcH) {
            a = x;
            b = y;
            c = w;
            d = h;
            e = arcW;
            f = arcH;
        }
    }
}
