package emo.ss.beans.tabbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The sheet tab list of the tab bars (and the lists of the sheet and filter pop-ups): a
 * RecyclerView that grows with its items but never wider than the width the bar leaves it, so
 * the buttons beside it stay on screen.
 */
public class MaxRecyclerView extends RecyclerView {

    /** The widest the list may be, in pixels; no limit until the bar sets one. */
    private int maxWidth = Integer.MAX_VALUE;

    public MaxRecyclerView(Context context) {
        super(context);
    }

    public MaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRecyclerViewMaxWidth(int maxWidth) {
        int width = Math.max(0, maxWidth);
        if (width != this.maxWidth) {
            this.maxWidth = width;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(cap(widthSpec, maxWidth), heightSpec);
    }

    /** The measure spec limited to max pixels. */
    static int cap(int spec, int max) {
        if (max == Integer.MAX_VALUE) {
            return spec;
        }
        int mode = View.MeasureSpec.getMode(spec);
        int size = View.MeasureSpec.getSize(spec);
        if (mode == View.MeasureSpec.UNSPECIFIED || size > max) {
            return View.MeasureSpec.makeMeasureSpec(max,
                    mode == View.MeasureSpec.EXACTLY ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
        }
        return spec;
    }
}
