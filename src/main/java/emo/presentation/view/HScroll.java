/*
 * Horizontal scroll host of the slide outline strip. While the outline view drags a slide it takes
 * every touch, forwarding moves to scrollOnDrag and the release to moveDraggedSlide, refuses to
 * intercept and ignores scrollBy. After each draw it refreshes which thumbnails are drawn, and
 * scroll changes are passed on to the normal view.
 */
package emo.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import emo.image.ShapePaints;

public class HScroll extends HorizontalScrollView {

    private OutlineView normalView;
    private SlideOutlineView outlineView;

    public HScroll(Context context) {
        super(context);
    }

    public HScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(outlineView.isDragging()){
            if(ev.getAction() == MotionEvent.ACTION_MOVE){
                outlineView.scrollOnDrag(ev);
            }
            if(ev.getAction() == MotionEvent.ACTION_UP){
                outlineView.moveDraggedSlide(ev);
            }
            // Consumes every event during a drag, so children and the scroll itself never see it.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Scroll.updateChildVisibility(this, outlineView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (outlineView.isDragging()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        normalView.refreshOutline(false);
        normalView.onScrollChanged(this, l, t, oldl, oldt);
    }

    @Override
    public void scrollBy(int x, int y) {
        if (!outlineView.isDragging()) {
            super.scrollBy(x, y);
        }
    }


    /**
     * Must be called before any touch, draw or scroll, because those dereference normalView and
     * outlineView.
     */
    public void setNormalView(OutlineView normalView) {
        this.normalView = normalView;
        this.outlineView = normalView.getOutlineView();
        ShapePaints.useSoftwareLayer(this);
    }
}
