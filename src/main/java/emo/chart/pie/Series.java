package emo.chart.pie;

/**
 * Slice layout carrying axes, stacking, segment and marker data; selected is -1 when nothing is
 * chosen.
 */
public class Series extends SliceLayout {
    protected com.android.a.a.d.k[] axisPair = new com.android.a.a.d.k[2];
    protected double baseValue;
    protected float gap;
    protected float barWidth;
    protected int stackCount;
    protected int[] colorIndexes = new int[2];
    protected Segment[] segments;
    protected com.android.a.a.d.i legendKind;
    protected boolean smooth;
    protected Marker2[] markers;
    protected int selected = -1;
    /** The slice cut at the back of a 3-D pie, and the face of that cut. */
    protected int splitIndex = -1;
    protected com.android.a.a.d.i splitFace;
    protected com.android.a.a.d.k[] edgeLines;
    protected int holeSize;

    public int countSegments() {
        return this.segments != null ? this.segments.length : 0;
    }
}
