/*
 * A ListView that never intercepts drag moves, so each BalloonView row scrolls its own balloons.
 * It also pins its own width, and bounds its children's width, to the width from the last layout
 * change.
 */
package com.syrotro.ui.balloon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class BalloonListView extends ListView {
    private int mWidth;

    public BalloonListView(Context context) {
        super(context);
    }

    public BalloonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BalloonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action=event.getAction();
        // Returning false leaves the whole drag to the child's onTouchEvent; postInvalidate keeps
        // the list redrawing while the finger moves.
        if(action==MotionEvent.ACTION_MOVE){
            postInvalidate();
            return false; }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a size change, the list remeasures at exactly the new width and its current
        // height, so onMeasure sees the updated mWidth.
        if (changed) {
            int mWidth = r - l;
            this.mWidth = mWidth;
            this.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Until the first changed layout mWidth is 0, so children are measured with at most 0
            // width on that pass.
            view.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
        }
        // With no width recorded yet, the parent's width spec is used unchanged.
        if (mWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
