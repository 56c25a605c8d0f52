/*
 * Adds vertical space around RecyclerView items. The sizes are given in dp and converted to pixels
 * once, at construction.
 */
package com.syrotro.pdf.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class InnerItemDecoration extends RecyclerView.ItemDecoration {

    private int spaceHorizontal;
    private int spaceVertical;
    private int columns;

    public InnerItemDecoration(int spaceHorizontal, int spaceVertical, int columnSize, Context context) {
        this.spaceHorizontal = dp2px(spaceHorizontal,context);
        this.spaceVertical = dp2px(spaceVertical,context);
        this.columns = columnSize;
    }


    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, plus 0.5, which truncates to
     * 28.
     */
    public int dp2px(int dp, Context context){
        return (int) (dp*(context.getResources().getDisplayMetrics().density) + 0.5f);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int itemPosition = parent.getChildAdapterPosition(view);
        final int itemCounts = parent.getAdapter().getItemCount();

        // Half the space goes above each item and half below, so two neighbouring items end up the
        // full vertical space apart.
        outRect.top = spaceVertical/2;
        outRect.bottom = spaceVertical/2;
    }

}
