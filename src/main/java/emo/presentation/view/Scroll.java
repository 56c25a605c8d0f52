/*
 * Vertical scroll host of the slide outline, with the same drag handling, scroll forwarding and
 * setNormalView order as HScroll; it also holds the shared visibility pass. updateChildVisibility
 * marks which SlideThumbnail children of the outline are visible and lets the thumbnails near the
 * visible ones redraw stale content. Both scroll hosts call it after every draw.
 */
package emo.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.syrotro.office.base.R;

import java.util.ArrayList;
import java.util.List;

import emo.image.ShapePaints;

public class Scroll extends ScrollView {
    Drawable scrollbarDrawable ;

    private OutlineView normalView;
    private SlideOutlineView outlineView;

    public Scroll(Context context) {
        super(context);
        scrollbarDrawable = getResources().getDrawable(R.drawable.yozo_office_pg_outline_hscroll_scrollbar);
    }

    public Scroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is done when either view is null. Each thumbnail's draw flag is set from
     * getLocalVisibleRect, and the indices of visible ones are collected in child order.
     */
    public static void updateChildVisibility(View parent, SlideOutlineView slider) {
        if (slider == null) {
            return;
        }
        if(parent == null){
            return;
        }
        Rect parentRect = new Rect();

        parent.getHitRect(parentRect);
        int childCount = slider.getChildCount();
        List<Integer> numbers = new ArrayList<>();
        for(int i = 0; i < childCount; i++){
            View child = slider.getChildAt(i);

            if (child == null) {
                continue;
            }
            if(child instanceof SlideThumbnail){
                boolean visible = child.getLocalVisibleRect(parentRect);//获取可见范围
                ((SlideThumbnail) child).setVisibleDraw(visible);
                if(visible){
                    numbers.add(i);
                }
            }
        }
        //上下各填充两个
        if(numbers.size() > 2){
            int first = numbers.get(0);
            numbers.add(0, first-1);
            numbers.add(0, first-2);
            int last = numbers.get(numbers.size() - 1);
            numbers.add(last + 1);
            numbers.add(last + 2);
        }

        for(int i = 0; i < numbers.size(); i++){
            int number = numbers.get(i);
            if(number < 0 || number >= slider.getChildCount()){
                continue;
            }
            View child = slider.getChildAt(number);
            if (child == null) {
                continue;
            }
            if(child instanceof SlideThumbnail){
                ((SlideThumbnail) child).setVisibleDraw(true);
                // Only thumbnails that report needsUpdate are re-rendered; the rest just get the
                // draw flag.
                if(((SlideThumbnail) child).needsUpdate()){
                    ((SlideThumbnail) child).update();
                }
            }
        }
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
            // As in HScroll, a drag consumes every event here.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        updateChildVisibility(this, outlineView);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        normalView.refreshOutline(false);
        normalView.onScrollChanged(this, l, t, oldl, oldt);
    }

    /**
     * Must be called before any touch, draw or scroll, since those dereference both views.
     */
    public void setNormalView(OutlineView normalView) {
        this.normalView = normalView;
        this.outlineView = normalView.getOutlineView();
        ShapePaints.useSoftwareLayer(this);
    }
}
