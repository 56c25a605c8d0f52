/*
 * Pairs a mutable point, whose a and b fields are read as x and y, with a long value; InkCanvas
 * stores the start point with 0 there and later points with pressure times 1023.
 */
package emo.commonkit.ink;

public class TimedPoint {
    private long time;
    private com.android.a.a.d.n.b point;

    public TimedPoint(com.android.a.a.d.n.b point, long time) {
        this.time = time;
        this.point = point;
    }

    public TimedPoint() {
        this.point = new com.android.a.a.d.n.b(0, 0);
        this.time = 0;
    }

    protected void setXY(float x, float y) {
        this.point.a = x;
        this.point.b = y;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getX() {
        return this.point.a;
    }

    /**
     * Shifts the point by minus dx and dy and clamps each coordinate at 0, so an x of 5 offset by
     * 8 becomes 0.
     */
    protected void offset(float dx, float dy) {
        this.point.a -= dx;
        if (this.point.a < 0)
            this.point.a = 0;
        this.point.b -= dy;
        if (this.point.b < 0)
            this.point.b = 0;

    }

    public long getTime() {
        return this.time;
    }

    public float getY() {
        return this.point.b;
    }

    protected com.android.a.a.d.n.b getPoint() {
        return point;
    }
}
