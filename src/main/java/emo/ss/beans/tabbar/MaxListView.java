package emo.ss.beans.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The hidden-sheet and filter choice lists: a ListView that grows with its items but never
 * taller than the height its pop-up leaves it above the anchor.
 */
public class MaxListView extends ListView {

    /** The tallest the list may be, in pixels; no limit until the pop-up sets one. */
    private int maxHeight = Integer.MAX_VALUE;

    public MaxListView(Context context) {
        super(context);
    }

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListViewHeight(int maxHeight) {
        int height = Math.max(0, maxHeight);
        if (height != this.maxHeight) {
            this.maxHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MaxRecyclerView.cap(heightSpec, maxHeight));
    }
}
