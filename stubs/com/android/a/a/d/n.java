package com.android.a.a.d;

/*
 * Stands in for the AWT-style graphics port's point (java.awt.geom.Point2D) with its double (n.a)
 * and float (n.b) forms. Short-scheme members: a() x, b() y, a(x, y) / a(point) setLocation;
 * the nested forms keep their coordinates in fields a (x) and b (y).
 */
public abstract class n implements Cloneable {

    protected n() {
    }

    public abstract double getX();

    public abstract double getY();

    public abstract void setLocation(double x, double y);

    public double a() {
        return getX();
    }

    public double b() {
        return getY();
    }

    public void a(double x, double y) {
        setLocation(x, y);
    }

    public void setLocation(n p) {
        setLocation(p.getX(), p.getY());
    }

    public void set(float x, float y) {
        setLocation(x, y);
    }

    public void a(n p) {
        setLocation(p);
    }

    public static double distanceSq(double x1, double y1, double x2, double y2) {
        x2 -= x1;
        y2 -= y1;
        return x2 * x2 + y2 * y2;
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(distanceSq(x1, y1, x2, y2));
    }

    public static double b(double x1, double y1, double x2, double y2) {
        return distance(x1, y1, x2, y2);
    }

    public double distanceSq(double px, double py) {
        return distanceSq(getX(), getY(), px, py);
    }

    public double distanceSq(n p) {
        return distanceSq(getX(), getY(), p.getX(), p.getY());
    }

    public double c(double px, double py) {
        return distance(px, py);
    }

    public double c(n p) {
        return distance(p);
    }

    public double distance(double px, double py) {
        return Math.sqrt(distanceSq(px, py));
    }

    public double distance(n p) {
        return Math.sqrt(distanceSq(p));
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof n) {
            n p = (n) obj;
            return getX() == p.getX() && getY() == p.getY();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the bits as x times 31 plus y. AWT's Point2D instead XORs x's bits with 31 times
        // y's bits, so the hash values differ from AWT's. Equal points still hash alike, because
        // both coordinates go through doubleToLongBits.
        long bits = Double.doubleToLongBits(getX()) * 31 + Double.doubleToLongBits(getY());
        return (int) bits ^ (int) (bits >> 32);
    }

    /** Point2D.Double. */
    public static class a extends n implements java.io.Serializable {

        private static final long serialVersionUID = 6150783262733311327L;

        public double a;
        public double b;

        public a() {
        }

        public a(double x, double y) {
            a = x;
            b = y;
        }

        @Override
        public double getX() {
            return a;
        }

        @Override
        public double getY() {
            return b;
        }

        @Override
        public void setLocation(double x, double y) {
            a = x;
            b = y;
        }

        @Override
        public String toString() {
            return "Point2D.Double[" + a + ", " + b + "]";
        }
    }

    /** Point2D.Float. */
    public static class b extends n implements java.io.Serializable {

        private static final long serialVersionUID = -2870572449815403710L;

        public float a;
        public float b;

        public b() {
        }

        public b(float x, float y) {
            a = x;
            b = y;
        }

        public b(double x, double y) {
            a = (float) x;
            b = (float) y;
        }

        @Override
        public double getX() {
            return a;
        }

        @Override
        public double getY() {
            return b;
        }

        @Override
        public void setLocation(double x, double y) {
            a = (float) x;
            b = (float) y;
        }

        public void setLocation(float x, float y) {
            a = x;
            b = y;
        }

        public void a(float x, float y) {
            setLocation(x, y);
        }

        public void set(float x, float y) {
            setLocation(x, y);
        }

        @Override
        public String toString() {
            return "Point2D.Float[" + a + ", " + b + "]";
        }
    }

    /** Same as distance(p). */
    public double distanceTo(n p) {
        return distance(p);
    }
}
