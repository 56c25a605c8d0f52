/*
 * Draws a seek bar from four drawables: the full track, the buffered part, the played part and a
 * scrubber knob. onMeasure and onLayout choose heights by whether a drag is in progress, and
 * onLayout fixes the track bounds. updateBounds then derives the other three drawables from
 * bufferedPercent and currentTime/totalTime and asks the owning MovieTimeBar to refresh its text.
 * Presses on the knob's row start a drag, which moves currentTime by pixel distances turned into
 * time and reports start, move and stop to the MovieTimeBar.Listener; starting or ending a drag
 * swaps the knob size.
 */
package emo.pg.view.movieplayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.syrotro.office.base.R;

public class MovieProgressBar extends View {

    private boolean isLiveVideo;
    private MovieTimeBar timeBar;

    private Drawable bufferDrawable;
    private Drawable playDrawable;
    private Drawable totalDrawable;

    private Drawable scrubberDrawable;

    private float lastTouchX;
    private int currentTime;
    /**
     * Starts at 1, a value for which MovieTimeBar shows 0; updateBounds divides by it only when it
     * is positive.
     */
    private int totalTime = 1;
    private boolean scrubbing;
    private MovieTimeBar.Listener listener;

    /** 缓存进度百分比 10代表10% */
    private int bufferedPercent;

    /**
     * Heights of the whole view, chosen by scrubbing in onMeasure; the BarHeight pair below gives
     * the track thickness used in onLayout.
     */
    private int smallHeight;
    private int largeHeight;

    private int smallBarHeight;
    private int largeBarHeight;

    /**
     * How far, in pixels, the knob may run past either end of the track; updateBounds uses the
     * large value while scrubbing.
     */
    private int largeThumbOffset;
    private int smallThumbOffset;

    private int topMargin;

    /**
     * Extra margin on each side of the knob that still counts as touching it.
     */
    private int touchPadding;

    public MovieProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Resources resources = getResources();
        totalDrawable = MovieUtils.loadDrawable(resources, R.drawable.movieplayer_progress_total);
        playDrawable = MovieUtils.loadDrawable(resources, R.drawable.movieplayer_progress_play);
        bufferDrawable = MovieUtils.loadDrawable(resources, R.drawable.movieplayer_progress_buffer);
        scrubberDrawable = MovieUtils.loadDrawable(getResources(), R.drawable.movieplayer_scrubber_knob_small);

        smallHeight = resources.getDimensionPixelSize(R.dimen.movieplayer_small_progress_height);
        largeHeight = resources.getDimensionPixelSize(R.dimen.movieplayer_large_progress_height);

        smallBarHeight = resources.getDimensionPixelSize(R.dimen.movieplayer_small_progress_bar_height);
        largeBarHeight = resources.getDimensionPixelSize(R.dimen.movieplayer_large_progress_bar_height);

        largeThumbOffset = resources.getDimensionPixelSize(R.dimen.movieplayer_large_thumb_empty_offset);
        smallThumbOffset = resources.getDimensionPixelSize(R.dimen.movieplayer_small_thumb_empty_offset);

        topMargin = resources.getDimensionPixelSize(R.dimen.movieplayer_progress_top_margin);

        touchPadding = resources.getDimensionPixelSize(R.dimen.movieplayer_seek_bar_touch_padding);
    }

    /**
     * Turns a horizontal pixel distance into time in proportion to the track width: a 50 px drag
     * on a 500 px track with a total of 60000 gives 50 × 60000 / 500 = 6000.
     */
    private int toTimeDelta(float deltaX) {
        return (int) (deltaX * totalTime / totalDrawable.getBounds().width());
    }

    private void updateBounds() {
        if (totalTime > 0) {
            Rect rect = totalDrawable.getBounds();
            int width = rect.width();
            // rect2 is reused for each drawable. The buffered part ends at left + width ×
            // bufferedPercent / 100, so a 500 px track at 30 gives 150 px.
            Rect rect2 = new Rect(rect);

            // 缓存进度
            rect2.right = rect.left + (width * bufferedPercent / 100);
            bufferDrawable.setBounds(rect2);

            // 播放进度
            rect2.set(rect);
            // The long product keeps width × currentTime from overflowing int: width 500, current
            // 30000 and total 60000 give right = left + 250.
            rect2.right = rect.left + (int) (((long) width * currentTime) / totalTime);
            playDrawable.setBounds(rect2);

            // 图标的Bounds
            int iconWidth = scrubberDrawable.getIntrinsicWidth();
            int iconHeight = scrubberDrawable.getIntrinsicHeight();

            int scrubberLeftEdge = rect2.right;

            // right代表Scrubber水平中心.
            rect2.set(0, 0, iconWidth, iconHeight);
            // 将图标中心移到进度条尾部
            int off = iconWidth / 2;
            // offset是 向左偏移 还是 向右偏移.
            int offsetX = scrubberLeftEdge - off;
            // The knob is normally centred on the end of the played part. Near either end it is
            // pinned so that it overhangs the track by only center pixels: icon 40 (off 20),
            // center 4 and a played end at 10 (< 16) give offsetX = −4 instead of −10.
            int center;
            if (scrubbing) {
                center = largeThumbOffset;
            } else {
                center = smallThumbOffset;
            }

            // 偏移图标Bounds到屏幕左侧或右侧.播放进度左偏或右偏时.
            if (scrubberLeftEdge >= 0 && scrubberLeftEdge < (off - center)) {
                offsetX = 0 - center;
            } else if (scrubberLeftEdge > totalDrawable.getBounds().right - off + center) {
                int edge = totalDrawable.getBounds().right;
                offsetX = edge - iconWidth + center;
            }
            rect2.offset(offsetX, rect.centerY() - iconHeight / 2);
            // 设置图标的Bounds
            scrubberDrawable.setBounds(rect2);
        } else {
            // With no positive total, the derived drawables collapse to empty bounds and draw
            // nothing.
            playDrawable.setBounds(0, 0, 0, 0);
            bufferDrawable.setBounds(0, 0, 0, 0);
            scrubberDrawable.setBounds(0, 0, 0, 0);
        }
        if (timeBar != null) {
            timeBar.updateTimeText();
        }
        invalidate();
    }

    /**
     * The knob's bounds grown by touchPadding on every side, used for hit testing on touch down.
     */
    private Rect getScrubberRect() {
        Rect rect = new Rect(scrubberDrawable.getBounds());
        rect.inset(-touchPadding, -touchPadding);
        return rect;
    }


    /**
     * Swaps the knob drawable and resizes the parent MovieTimeBar, whose layout params must be
     * LinearLayout params. The new drawable gets its bounds from updateBounds, which runs right
     * after this on touch down and in the next onLayout on release.
     */
    public void updateScrubberHeight() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) timeBar.getLayoutParams();
        int drawableId;
        int height;
        Resources resources = getResources();
        if (scrubbing) {
            height = largeHeight;
            drawableId = R.drawable.movieplayer_scrubber_knob_large;
        } else {
            height = smallHeight;
            drawableId = R.drawable.movieplayer_scrubber_knob_small;
        }
        scrubberDrawable = MovieUtils.loadDrawable(resources, drawableId);
        layoutParams.height = height;

        timeBar.setLayoutParams(layoutParams);
        requestLayout();
    }

    int getCurrentTime() {
        return currentTime;
    }

    int getTotalTime() {
        return totalTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn back to front, so the played part covers the buffered part and the knob sits on
        // top.
        totalDrawable.draw(canvas);
        bufferDrawable.draw(canvas);
        playDrawable.draw(canvas);
        scrubberDrawable.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = scrubbing ? largeBarHeight : smallBarHeight;
        totalDrawable.setBounds(0, topMargin, width, topMargin + height);
        updateBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = scrubbing ? largeHeight : smallHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Live video consumes every touch without seeking.
        if (isLiveVideo) {
            return true;
        }

        boolean isHit = true;

        float curTouchX = motionEvent.getX();
        float curTouchY = motionEvent.getY();

        int delta;

        int action = motionEvent.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Rect scrubberRect = getScrubberRect();
                // A press anywhere within the padded knob's vertical span starts a drag, even far
                // from the knob horizontally; any other press reports onScrubberMissed. The
                // listener must be set before touches arrive.
                if ((curTouchY >= (float) scrubberRect.top && curTouchY <= (float) scrubberRect.bottom) || scrubberRect.contains((int) curTouchX, (int) curTouchY)) {
                    // 按到图标
                    scrubbing = true;
                } else {
                    listener.onScrubberMissed();
                }
                if (scrubbing) {
                    // The first step jumps from the knob centre to the finger: a knob centred at
                    // 100 and a touch at 150, on a 500 px track with a total of 60000, move
                    // currentTime by 6000, clamped to 0..totalTime.
                    delta = toTimeDelta(curTouchX - (scrubberRect.right + scrubberRect.left) / 2);
                    currentTime = MovieUtils.clamp(currentTime + delta, 0, totalTime);
                    listener.onStartScrubbing(currentTime);
                    updateScrubberHeight();
                    updateBounds();
                }
                lastTouchX = curTouchX;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (scrubbing) {
                    // Each move adds the time for the distance since the previous event.
                    delta = toTimeDelta(curTouchX - lastTouchX);
                    currentTime = MovieUtils.clamp(currentTime + delta, 0, totalTime);
                    listener.onScrubbing(currentTime);
                    updateBounds();
                }
                lastTouchX = curTouchX;
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (scrubbing) {
                    // The last delta is applied and reported while scrubbing is still true, so
                    // updateBounds uses the large thumb offset, and updateScrubberHeight then
                    // restores the small knob.
                    delta = toTimeDelta(curTouchX - lastTouchX);
                    currentTime = MovieUtils.clamp(currentTime + delta, 0, totalTime);
                    listener.onStopScrubbing(currentTime);
                    updateBounds();
                    scrubbing = false;
                    updateScrubberHeight();
                }
            }
            break;
            // Other actions are not consumed.
            default:{
                isHit = false;
            }
        }
        return isHit;
    }

    public void setIsLiveVideo(boolean isLive) {
        this.isLiveVideo = isLive;
    }

    public void setListener(MovieTimeBar.Listener timebarListener) {
        listener = timebarListener;
    }

    public void setMovieTimeBar(MovieTimeBar timeBar) {
        this.timeBar = timeBar;
    }

}
