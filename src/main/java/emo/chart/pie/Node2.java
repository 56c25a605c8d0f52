package emo.chart.pie;

public class Node2 extends SliceLayout {
    protected double left;
    protected double top;
    protected double right;
    protected double bottom;
    protected com.android.a.a.ae points = new com.android.a.a.ae();
    protected com.android.a.a.ae bounds4;

    @Override
    public void clear() {
        // Own references go before the parent clears its state.
        this.points = null;
        this.bounds4 = null;
        super.clear();
    }
}
