/*
 * Maps an offset between 0 and range onto the thumb's position within the view's height minus the
 * thumb height. setValue moves the thumb as the document scrolls. A drag that starts on the thumb
 * sets the offset and reports it through Callback with byUseTouch true, between start and stop
 * tracking calls.
 */
package com.syrotro.pdf.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The thumb at the right edge that shows where the document is scrolled to and drags it quickly.
 * The offset runs from 0 to the document's scroll range.
 */
public class FastScrollBar extends View {

    public interface Callback {
        void onScrollOffsetChanged(FastScrollBar fastScrollBar, float newOffset, boolean byUseTouch);

        void onStartTrackingTouch(FastScrollBar fastScrollBar);

        void onStopTrackingTouch(FastScrollBar fastScrollBar);
    }

    private Callback callback;
    /**
     * Never negative; offsets are clamped into 0..range.
     */
    private float range;
    private float offset;
    private float thumbHeight;
    /**
     * Distance from the thumb's top to the finger at touch down, so the thumb keeps its grip point
     * while dragged.
     */
    private float touchDelta;
    private boolean tracking;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();

    public FastScrollBar(Context context) {
        this(context, null);
    }

    public FastScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.argb(0x99, 0x55, 0x55, 0x55));
        thumbHeight = 48 * context.getResources().getDisplayMetrics().density;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Moves the thumb as the document scrolls: range is the scroll range, nowY the offset.
     */
    public void setValue(float range, float nowY, float scrollRate) {
        this.range = Math.max(0, range);
        setOffset(nowY, false);
    }

    private void setOffset(float newOffset, boolean byUseTouch) {
        // Clamping keeps the thumb inside the track, and the callback fires only on an actual
        // change.
        newOffset = Math.max(0, Math.min(range, newOffset));
        if (newOffset != offset) {
            offset = newOffset;
            invalidate();
            if (callback != null) {
                callback.onScrollOffsetChanged(this, offset, byUseTouch);
            }
        }
    }

    private float thumbTop() {
        float track = getHeight() - thumbHeight;
        // With height 1000, a 96-pixel thumb (density 2), range 1000 and offset 500, the track is
        // 904 and the top is 452.
        return range <= 0 || track <= 0 ? 0 : offset / range * track;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = thumbTop();
        // The thumb fills the right third of the view's width.
        thumb.set(getWidth() - getWidth() / 3f, top, getWidth(), top + thumbHeight);
        canvas.drawRoundRect(thumb, 6, 6, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float track = getHeight() - thumbHeight;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float top = thumbTop();
                // Touches off the thumb are refused so they reach other views.
                if (event.getY() < top || event.getY() > top + thumbHeight) {
                    return false;
                }
                tracking = true;
                touchDelta = event.getY() - top;
                if (callback != null) {
                    callback.onStartTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (tracking && track > 0) {
                    // In the same view, a finger at 500 holding the thumb 20 below its top gives
                    // (480 / 904) * 1000, about 531.
                    setOffset((event.getY() - touchDelta) / track * range, true);
                }
                // Moves are consumed only during a drag that began on the thumb.
                return tracking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    if (callback != null) {
                        callback.onStopTrackingTouch(this);
                    }
                    return true;
                }
                return false;
            default:
                return tracking;
        }
    }
}
