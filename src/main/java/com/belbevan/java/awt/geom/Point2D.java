package com.belbevan.java.awt.geom;

/**
 * A point in a two-dimensional space; Float holds it in float precision.
 */
public abstract class Point2D {

    public abstract double getX();

    public abstract double getY();

    public static class Float extends Point2D {
        public float x;
        public float y;

        public Float() {
        }

        public Float(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }
    }
}
