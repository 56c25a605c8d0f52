/*
 * Cursor helper tied to a TxtScrollView. makeBlink schedules a Blink runnable on the view every
 * 500 ms while shouldBlink holds, i.e. the view is focused and editable, the cursor flag is on,
 * and any selection is collapsed to one offset. Cursor placement clamps the horizontal position to
 * the visible width and sets the cursor drawable's bounds, using the drawable padding captured in
 * mTempRect.
 */
package com.syrotro.txtreader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;

public class TxtEditor {
    private static final int BLINK = 500;
    private TxtScrollView mTxtView;
    private Drawable mDrawableForCursor;
    private Rect mTempRect;

    private Blink mBlink;
    private boolean mCursorVisible = true;

    protected TxtEditor(TxtScrollView txtView) {
        mTxtView = txtView;
    }

    /**
     * Adjusts the supplied horizontal position so that it is within the view
     * bounds.
     */
    private int clampHorizontalPosition(final Drawable drawable, float horizontal) {
        // Moves the position half a pixel left without going below 0.5: 10.7 becomes 10.2, then
        // (int) gives 10 before the left padding is removed.
        horizontal = Math.max(0.5f, horizontal - 0.5f);

        if (mTempRect == null) {
            mTempRect = new Rect();
        }

        int drawableWidth = 0;
        if (drawable != null) {
            drawable.getPadding(mTempRect);
            drawableWidth = drawable.getIntrinsicWidth();
        } else {
            mTempRect.setEmpty();
        }
        int scrollX = mTxtView.getScrollX();
        float horizontalDiff = horizontal - scrollX;
        int viewClippedWidth = mTxtView.getWidth() - mTxtView.getPaddingLeft() - mTxtView.getPaddingRight();

        // At or past the right edge the cursor is pinned so the drawable's width, minus its right
        // padding, ends at the edge; within one pixel of scrollX or of zero it snaps to scrollX.
        if (horizontalDiff >= (viewClippedWidth - 1f)) {
            return viewClippedWidth + scrollX - (drawableWidth - mTempRect.right);
        } else if (Math.abs(horizontalDiff) <= 1f || horizontal <= 1f) {
            horizontal = scrollX;
        } else {
            horizontal = (int) horizontal;
        }

        horizontal -= mTempRect.left;

        return (int) horizontal;
    }

    private void drawCursor(Canvas canvas, int cursorOffsetVertical) {
        final boolean translate = cursorOffsetVertical != 0;
        if (translate)
            canvas.translate(0, cursorOffsetVertical);
        if (mDrawableForCursor != null) mDrawableForCursor.draw(canvas);
        if (translate)
            canvas.translate(0, -cursorOffsetVertical);
    }

    private boolean isCursorVisible() {
        return mCursorVisible && mTxtView.isTextEditable();
    }


    private boolean shouldBlink() {
        if (!isCursorVisible() || !mTxtView.isFocused()) return false;

        // Only a collapsed selection blinks; a negative offset means no valid cursor position.
        if (mTxtView.getSelectionInfo() != null) {
            int start = mTxtView.getSelectionInfo().getStartOffset();
            if (start < 0) return false;

            int end = mTxtView.getSelectionInfo().getEndOffset();
            if (end < 0) return false;

            return start == end;
        } else {
            return true;
        }
    }

    void onTouchUpEvent(MotionEvent event) {
    }

    /**
     * clampHorizontalPosition must run first because it fills mTempRect with the drawable's
     * padding used for the bounds; mDrawableForCursor must be non-null.
     */
    private void updateCursorPosition(int top, int bottom, float horizontal) {
        int left = clampHorizontalPosition(mDrawableForCursor, horizontal);
        int width = mDrawableForCursor.getIntrinsicWidth();
        mDrawableForCursor.setBounds(left, top - mTempRect.top, left + width, bottom + mTempRect.bottom);
    }


    void onDraw(Canvas canvas) {
    }

    void makeBlink() {
        if (shouldBlink()) {
            // Records when the cursor was shown; removing pending callbacks first keeps a single
            // Blink queued.
            mShowCursor = SystemClock.uptimeMillis();
            if (mBlink == null) mBlink = new Blink();
            mTxtView.removeCallbacks(mBlink);
            mTxtView.postDelayed(mBlink, BLINK);
        } else {
            if (mBlink != null) mTxtView.removeCallbacks(mBlink);
        }
    }

    private long mShowCursor;

    private class Blink implements Runnable {
        private boolean mCancelled;

        @Override
        public void run() {
            if (mCancelled) {
                return;
            }

            mTxtView.removeCallbacks(this);

            // Reposts itself only while blinking still applies, so the cycle ends once focus,
            // editability or the collapsed selection is lost.
            if (shouldBlink()) {
                mTxtView.postDelayed(this, BLINK);
            }
        }

        void cancel() {
            if (!mCancelled) {
                mTxtView.removeCallbacks(this);
                mCancelled = true;
            }
        }

        void uncancel() {
            mCancelled = false;
        }
    }
}
