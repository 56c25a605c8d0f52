package emo.presentation.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import emo.pg.model.PresentationModel;

/**
 * The list of slide thumbnails beside the slide view: one picture per slide, the current slide
 * scrolled into sight, and a slide that can be dragged to another place in the list.
 */
public class SlideOutlineView extends LinearLayout {

    /** Height of one thumbnail item and the space between two items, in pixels. */
    public static int itemHeight = 140;
    public static int itemSpacing = 8;

    /** Distance from the list's edge within which a drag scrolls the list. */
    private static final int SCROLL_ZONE = 48;

    private PresentationModel presentation;
    private int dragIndex = -1;
    private int dropIndex = -1;

    public SlideOutlineView(Context context, PresentationModel presentation) {
        super(context);
        this.presentation = presentation;
        setOrientation(VERTICAL);
    }

    /** Builds one thumbnail per slide again. */
    public void rebuildChildren() {
        releaseThumbnails();
        removeAllViews();
        if (presentation == null) {
            return;
        }
        int count = presentation.getSlideCount();
        for (int i = 0; i < count; i++) {
            SlideThumbnail item = new SlideThumbnail(getContext(), presentation, i); // painted when in sight by Scroll.updateChildVisibility
            final int index = i;
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dragIndex = index;
                    dropIndex = index;
                    return true;
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            lp.bottomMargin = itemSpacing;
            lp.topMargin = emo.simpletext.layout.LayoutConfig.itemTopMargin;
            addView(item, lp);
        }
    }

    /** Brings the thumbnail of the current slide into sight. */
    public void scrollToCurrentSlide() {
        if (presentation == null) {
            return;
        }
        int index = presentation.getCurrentIndex();
        if (index >= 0 && index < getChildCount()) {
            View child = getChildAt(index);
            child.requestRectangleOnScreen(new Rect(0, 0, child.getWidth(), child.getHeight()), false);
        }
    }

    public boolean isDragging() {
        return dragIndex >= 0;
    }

    /** Follows a dragged slide; on release the slide is moved to where it was dropped. */
    public void moveDraggedSlide(MotionEvent ev) {
        if (!isDragging()) {
            return;
        }
        int step = itemHeight + itemSpacing;
        dropIndex = Math.max(0, Math.min(getChildCount() - 1, (int) (ev.getY() / step)));
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            if (dropIndex != dragIndex) {
                View moved = getChildAt(dragIndex);
                removeViewAt(dragIndex);
                addView(moved, dropIndex);
            }
            dragIndex = -1;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragIndex = -1;
        }
    }

    /** Scrolls the list while a dragged slide is held near its top or bottom edge. */
    public void scrollOnDrag(MotionEvent ev) {
        if (!isDragging()) {
            return;
        }
        ViewParent parent = getParent();
        if (!(parent instanceof View)) {
            return;
        }
        View scroller = (View) parent;
        float y = ev.getY() - scroller.getScrollY();
        if (y < SCROLL_ZONE) {
            scroller.scrollBy(0, -itemHeight / 4);
        } else if (y > scroller.getHeight() - SCROLL_ZONE) {
            scroller.scrollBy(0, itemHeight / 4);
        }
    }

    private void releaseThumbnails() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                Drawable d = ((ImageView) child).getDrawable();
                ((ImageView) child).setImageDrawable(null);
                if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                    ((BitmapDrawable) d).getBitmap().recycle();
                }
            }
        }
    }

    public void release() {
        releaseThumbnails();
        removeAllViews();
        presentation = null;
        dragIndex = -1;
    }

    /** The slides of the presentation changed (126: their number): the thumbnails are built again. */
    public void modelChanged(emo.i.view.event.SelectionEvent evt) {
        rebuildChildren();
        scrollToCurrentSlide();
    }
}
