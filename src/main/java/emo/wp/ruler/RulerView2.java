package emo.wp.ruler;

import android.view.ViewGroup;

import com.syrotro.office.base.R;

/**
 * The pair of rulers of a word view in one view: the horizontal ruler along the top and the
 * vertical ruler down the left side, below the corner where they meet.
 */
public class RulerView2 extends ViewGroup {

    private final RulerView horizontalRuler;
    private final RulerView verticalRuler;

    public RulerView2(RulerView horizontalRuler, RulerView verticalRuler) {
        super(horizontalRuler.getContext());
        this.horizontalRuler = horizontalRuler;
        this.verticalRuler = verticalRuler;
        addView(horizontalRuler);
        addView(verticalRuler);
    }

    public RulerView getHorizontalRuler() {
        return horizontalRuler;
    }

    public RulerView getVerticalRuler() {
        return verticalRuler;
    }

    /** The thickness of a ruler: the height of the horizontal one and the width of the vertical one. */
    private int getRulerSize() {
        // choice: both rulers take the vertical ruler bar width of the resources as their thickness
        return (int) getResources().getDimension(R.dimen.ver_ruler_bar_width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = getRulerSize();
        horizontalRuler.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - size), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        verticalRuler.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - size), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int size = getRulerSize();
        int width = right - left;
        int height = bottom - top;
        boolean showVertical = verticalRuler.getVisibility() != GONE;
        boolean showHorizontal = horizontalRuler.getVisibility() != GONE;
        int startX = showVertical ? size : 0;
        int startY = showHorizontal ? size : 0;
        horizontalRuler.layout(startX, 0, width, showHorizontal ? size : 0);
        verticalRuler.layout(0, startY, showVertical ? size : 0, height);
    }
}
