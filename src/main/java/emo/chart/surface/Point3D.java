/*
 * Holds a model position and, separately, a screen position set only through setScreen; neither is
 * derived from the other here.
 */
package emo.chart.surface;

public class Point3D implements Cloneable {

    private double x;
    private double y;
    private double z;
    private double screenX;
    private double screenY;

    public Point3D() {
    }

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return this.x;
    }

    public void setScreen(double sx, double sy) {
        this.screenX = sx;
        this.screenY = sy;
    }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public double getScreenX() {
        return this.screenX;
    }

    public double getScreenY() {
        return this.screenY;
    }

    /**
     * A field-for-field copy; all fields are primitives, so the copy is independent. The catch is
     * not reached because the class implements Cloneable.
     */
    public Point3D copy() {
        try {
            return (Point3D)super.clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
