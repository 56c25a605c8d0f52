package emo.chart.pie;

public class Marker2 {
    protected int index;
    protected double value;

    /**
     * -1 marks no index assigned.
     */
    public Marker2() {
        this.index = -1;
    }
}
