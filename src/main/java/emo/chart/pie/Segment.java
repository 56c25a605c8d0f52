package emo.chart.pie;

/**
 * Slice layout for one segment; visible2 starts true.
 */
public class Segment extends SliceLayout {
    protected com.android.a.a.d.i start2;
    protected com.android.a.a.d.i end2;
    protected com.android.a.a.d.i mid;
    protected com.android.a.a.d.k paint;
    protected boolean visible2 = true;
}
