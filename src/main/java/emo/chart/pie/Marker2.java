package emo.chart.pie;

public class Marker2 {
    protected int index;
    protected double value;
    /** Angle of the marker on the pie, in degrees from the axis. */
    protected double angle;

    /**
     * -1 marks no index assigned.
     */
    public Marker2() {
        this.index = -1;
    }
}
